/*
 * Packs a String array into bytes as back-to-back writeUTF records and reads them back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringArrayCodec {


	public static byte[] encodeStrings(String[] sa) throws IOException {
		ByteArrayOutputStream byaos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byaos);
		for (int i = 0; i < sa.length; i++) {
			dos.writeUTF(sa[i]);
		}
		byaos.close();
		dos.close();
		return byaos.toByteArray();
	}

	/**
	 * The count is not stored in the bytes, so the caller must pass the number that was encoded.
	 * Asking for more throws EOFException at the end of the data.
	 */
	public static String[] decodeStrings(byte[] ba, int len) throws IOException {
		ByteArrayInputStream byais = new ByteArrayInputStream(ba);
		DataInputStream dis = new DataInputStream(byais);
		String[] mas = new String[len];
		for (int i = 0; i < len; i++) {
			mas[i] = dis.readUTF();
		}
		byais.close();
		dis.close();
		return mas;
	}

}
