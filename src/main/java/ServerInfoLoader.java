/*
 * Runs on its own thread: it shows a spinner, fetches text from serverUrl through the owning
 * MIDlet and stores it in the MIDlet's shared static serverInfo. A reply that starts with
 * <softinfo> is parsed into AppUtil.recommendations and shown as a fresh recommendation list. A
 * failed fetch or a malformed reply stops the spinner and returns to returnTo.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 服务器信息读取(用于显示精彩推荐等) Loading Server Informations
 */

public final class ServerInfoLoader implements Runnable {

  public String serverUrl;

  public Display display;

  public Displayable returnTo;

  public final smskb outer;

  public ServerInfoLoader(smskb father, String url,
                          Display disp, Displayable before) {
    outer = father;
    serverUrl = url;
    display = disp;
    returnTo = before;
  }

  public void run() {
    // 正在获取数据
    SpinnerCanvas info = new SpinnerCanvas("正在获取服务器信息...", true);
    display.setCurrent(info);

    outer.serverInfo = outer.fetchText(serverUrl);
    if(outer.serverInfo==null) {
      info.stop();
      outer.display.setCurrent(returnTo);
      // 结束
      return;
    }
    outer.serverInfo = outer.serverInfo.trim();
    System.out.println("读取数据："+outer.serverInfo);
    // The closing tag must sit past index 10, so it cannot be found inside the 10-character
    // opening tag itself.
    if (outer.serverInfo.startsWith("<softinfo>") &&
        outer.serverInfo.indexOf("</softinfo>") > 10) { // 格式正确
      int s1 = outer.serverInfo.indexOf("<v>");
      int e1 = outer.serverInfo.indexOf("</v>");
      int v = Integer.parseInt(outer.serverInfo.substring(s1 + 3, e1));
      AppUtil.recommendations = outer.parseRecommendations(outer.serverInfo);
      info.stop();
      outer.showRecommend(AppUtil.recommendations, true);
    }
    else {
      System.out.println("信息不完整，要求用户稍后再试！");
      info.stop();
      outer.display.setCurrent(returnTo);
    }
  }
}
