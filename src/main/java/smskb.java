/*
 * A timetable MIDlet that handles most of its screens in one commandAction, which picks a branch
 * first by the screen that raised the event and then by the command. startApp shows a splash and
 * counts index records on a background thread. It then opens either the main menu or a notice
 * form, based on a launch counter kept in a record store. Queries, index lookups, upgrade checks
 * and recommendation downloads run on their own threads and return by calling display.setCurrent.
 * Column settings, font choice and the last station pair persist in record stores, and saveTable
 * rewrites a store whole.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Acts as its own listener for commands and item edits. Public fields hold the screens, commands
 * and shared state that the nested UpgradeChecker and the other runnables reach through this
 * instance.
 */
public class smskb
  extends MIDlet
  implements CommandListener, ItemStateListener {

  /**
   * Set first thing in startApp. The static countIndexRecords reaches its resource through this
   * reference, so the background thread started just after depends on it being assigned.
   */
  public static CommandListener instance; // 当前实例

  public Display display = Display.getDisplay(this); // 手机显示对象

  public Form queryForm; // 查询界面(显示发站与到站)

  public Form lookupForm; // 车次/车站查询窗口

  public Form noticeForm; // 提示窗口

  public Form settingsForm; // 软件设置显示

  public Form fontForm; // 字体设置窗口

  public List recommendList; // 推荐列表

  public List mainMenu; // 主菜单

  public List indexList; // 索引显示列表

  public VersionInfoCanvas infoForm; // 版本信息窗口

  public TextField fromField = new TextField("发站", "", 30,
                                             TextField.ANY); // 发站单元

  public TextField toField = new TextField("到站", "", 30,
                                           TextField.ANY); // 到站单元

  public TextField widthField; // 显示宽度

  public TextField queryField; // 显示查询文本框

  /**
   * The move handlers change selectedIndex, cursorOffset, topIndex and visibleCount on this screen
   * directly.
   */
  public ResultListScreen settingsList; // 设置列表

  /**
   * Rebuilt by buildSettingsForm from AppUtil.headerNames in order, so its selected index is the
   * header index stored in column 0 of a settings row.
   */
  public ChoiceGroup fieldChoice;

  /**
   * Positions map to Font face constants through AppUtil.fontFaces; fontIndexes maps them back
   * when the form opens.
   */
  public ChoiceGroup fontNameChoice;

  public ChoiceGroup fontSizeChoice;

  public Command forwardCommand = new Command("查询->正向", Command.ITEM, 1);

  public Command reverseCommand = new Command("查询->反向", Command.ITEM, 1);

  public Command queryCommand = new Command("查询", Command.ITEM, 1);

  public Command exitCommand = new Command("退出", Command.EXIT, 2);

  public Command cancelCommand = new Command("取消", Command.CANCEL, 3);

  public Command backCommand = new Command("返回", Command.BACK, 4);

  public Command addCommand = new Command("添加", Command.ITEM, 7);

  public Command editCommand = new Command("修改", Command.ITEM, 8);

  public Command deleteCommand = new Command("删除", Command.ITEM, 9);

  public Command moveUpCommand = new Command("上移", Command.ITEM, 10);

  public Command moveDownCommand = new Command("下移", Command.ITEM, 11);

  public Command okCommand = new Command("确定", Command.OK, 1);

  public Command updateCommand = new Command("更新", Command.OK, 1);

  public Command fontCommand = new Command("字体", Command.ITEM, 12);

  public Command queryBackCommand; // 返回到查询界面的命令

  /**
   * Replaced by whichever screen was built last (notice form, main menu, index list,
   * recommendation list, alerts). commandAction's identity checks against it therefore match only
   * the command of the most recently built screen.
   */
  public Command dynamicCommand; // 可变命令(用于单元中确定索引装入)

  public Command skipCommand; // 跳过命令(直接进入主菜单)

  public Command moreCommand; // 更多推荐

  /**
   * Chooses which text field an index pick fills: 0 is fromField, 1 is toField and 2 is
   * queryField. itemStateChanged sets it before a lookup starts, and the indexList handler reads
   * it.
   */
  public int targetField; // 目标单元(用于索引填充)


  // Flag
  public static int pendingCount = 0;

  public static String fromStation; // 发站信息

  public static String toStation; // 到站信息

  /**
   * Entries 0, 1 and 2 each enable one group of leading train-number characters; buildFilterString
   * turns every false entry into characters to exclude.
   */
  public boolean[] searchOptions = {
      true, true, true}; // 车次类型过滤选项

  /**
   * True only after initAdvRecords finds more than two records in the showadv store; loadSettings
   * also resets it to false.
   */
  public static boolean advLoaded; // 广告信息标志

  /**
   * Used for the default column widths; when it is still zero or negative, loadSettings falls back
   * to 128.
   */
  public static int screenWidth; // 显示总宽度

  /**
   * Keeps buildStationForm from creating lookupForm twice; once it is set, later calls only
   * retitle the existing form.
   */
  public static boolean lookupFormBuilt; // 临时查询窗口创建标志

  public static boolean stationsLoaded;

  /**
   * Set after buildQueryForm builds queryForm, so the saved station pair is read from RMS only on
   * the first build.
   */
  public static boolean queryFormBuilt; // 站站查询窗口创建标志


  // 描述信息
  public static String appVersion = "V5.2";

  /**
   * Appended to the digits of appVersion to form the local build number that UpgradeChecker
   * compares against the server's.
   */
  public static String buildDate = "20120515";

  static {
    char[] keyChars = {
        'D',
        'Z',
        'T',
        'K',
        'N',
        'L',
        'A',
        'Y',
        'C',
        'Q',
        'G'};
  }

  public String registerMessage = "软件注册成功,感谢您购买正版软件！您的使用期为一年。";

  public String upgradeUrl; // 升级下载地址

  public String ucwebUrl = "http://timetable.example/ucweb/javauc.htm"; // UCWEB下载地址

  /**
   * Written by ServerInfoLoader with the raw text fetched from the server; parseRecommendations
   * reads its tags.
   */
  public static String serverInfo; // 服务器信息


  /**
   * Shows the splash and starts the background loader before choosing the first real screen.
   * Whether that screen is the main menu or the notice form depends on initAdvRecords.
   */
  public void startApp() throws MIDletStateChangeException {
    instance = this;
    registerMessage.substring(0, 2);
    registerMessage.substring(4, 6);

    SplashCanvas canvas = new SplashCanvas(); // 创建欢迎画布对象
    display.setCurrent(canvas);

    // Counting index records and loading TextLoader run off the UI thread while the splash canvas
    // is on screen.
    new Thread() {
      public void run() {
        countIndexRecords(); // 计算索引记录条目数

        TextLoader.ensureLoaded();
      }
    }.start();

    // Each launch below the threshold adds one record. A fresh install holds 0, 1 and 2 records on
    // its first three launches and shows the notice each time. The fourth launch finds 3 records
    // and goes straight to the menu.
    boolean flag = initAdvRecords(); // 初始化广告记录,返回是否直接进入主菜单
    if (flag) {
      showMainMenu();
    }
    else { // 显示提示界面
      noticeForm = new Form("温馨提示");
      noticeForm.append("UCWEB是最好最省最新的手机浏览器,安装UCWEB后本软件将支持在线升级功能。点击[OK]下载UCWEB!"
                        + "友情提示：在线下载UCWEB，将会产生少量GPRS流量费用!\n\n"
                        + "点击[Skip]进入java查询界面");
      // commandAction tells these two apart by identity, not by command type, so the OK label on a
      // CANCEL-type command still leads to the download.
      skipCommand = new Command("Skip", Command.OK, 1); // 省略命令(直接进入主菜单)
      dynamicCommand = new Command("OK", Command.CANCEL, 2); // 更新命令(升级等)
      noticeForm.addCommand(skipCommand);
      noticeForm.addCommand(dynamicCommand);
      noticeForm.setCommandListener(this);
      display.setCurrent(noticeForm);
    }
  }


  public void pauseApp() {
  }


  public void destroyApp(boolean unconditional) throws
      MIDletStateChangeException {
  }


  /**
   * Handlers are separate if-blocks on the source screen, not an else chain, so one event can pass
   * through several blocks; only some of them return early.
   */
  public void commandAction(Command c, Displayable s) {
    String url;
    if (s == infoForm && c == backCommand) {
      display.setCurrent(mainMenu);
    }

    if (s == fontForm) {
      if (c == backCommand) {
        display.setCurrent(settingsList);
        return;
      }
      if (c == okCommand) {
        System.out.println("正准备获取！");
        // Choice positions map to Font constants through AppUtil.fontFaces and AppUtil.fontSizes.
        // fontIndexes does the reverse when the form opens, so both must use the same order.
        int fontname = AppUtil.fontFaces[fontNameChoice.getSelectedIndex()];
        int fontsize = AppUtil.fontSizes[fontSizeChoice.getSelectedIndex()];
        System.out.println("字体名称:" + fontname);
        System.out.println("字体大小:" + fontsize);

        // Stored as a one-row table so that saveTable can write it; loadFontSetting reads record 1
        // back as two strings.
        String[][] fontMatrix = new String[1][2];
        fontMatrix[0][0] = String.valueOf(fontname);
        fontMatrix[0][1] = String.valueOf(fontsize);

        // 保存到记录中
        saveTable(AppUtil.fontPrefKey, fontMatrix);

        AppUtil.fontSpec[0] = fontname;
        AppUtil.fontSpec[1] = fontsize;
        display.setCurrent(settingsList);
      }
    }

    if (s == settingsList) {

      // Add and edit both use buildSettingsForm. The add path attaches okCommand and the edit path
      // attaches updateCommand, which is how the settingsForm handler tells them apart.
      if (c == addCommand) {

        settingsForm = buildSettingsForm();
        settingsForm.addCommand(backCommand);
        settingsForm.addCommand(okCommand);
        settingsForm.setCommandListener(this);
        display.setCurrent(settingsForm);
      }

      // 删除选定
      if (c == deleteCommand) {

        // Each columnSettings row holds a header index and a width, both as strings. The index
        // picks the caption from AppUtil.headerNames for the confirmation text.
        int currentPos = settingsList.selectedIndex;
        int seleInt = Integer.parseInt(AppUtil.columnSettings[currentPos][0]);
        String names = AppUtil.headerNames[seleInt];
        Alert alert = new Alert("提醒");
        alert.setString("确实要禁止显示：[" + names + "]字段吗?");
        alert.setType(AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(okCommand);
        alert.addCommand(cancelCommand);
        display.setCurrent(alert);

        // The alert has its own listener, so this handler reads settingsList.selectedIndex again
        // at confirm time instead of reusing currentPos.
        alert.setCommandListener(new CommandListener() {
          public void commandAction(Command c, Displayable s) {
            if (c == okCommand) {
              int cu = settingsList.selectedIndex;
              // At least one column must remain; with a single row the alert explains this and
              // returns to the list.
              if (AppUtil.columnSettings.length > 1) {
                // The row is removed through a Vector copy, and saveTable rewrites the whole
                // table. Memory and the list are updated only after the write succeeds.
                Vector vscg = AppUtil.matrixToVectors(AppUtil.columnSettings);
                vscg.removeElementAt(cu);
                String[][] settings = AppUtil.toStringMatrix(vscg);

                boolean success = saveTable(AppUtil.settingName, settings);

                // 保存成功
                if (success) {
                  // 更新到内存中
                  AppUtil.columnSettings = settings;
                  settingsList.repaint();
                  display.setCurrent(settingsList);
                }
                else {
                  showAlert("数据更新失败，建议重新运行本软件！", null, null);
                }
              }
              else {
                Alert alert = new Alert("提醒");
                alert.setString("不能删除,至少要保留一项！");
                alert.setType(AlertType.ALARM);
                display.setCurrent(alert, settingsList);
              }
            }
            if (c == cancelCommand) {
              display.setCurrent(settingsList);
            }
          }
        });
      }

      if (c == editCommand) {

        int currentPos = settingsList.selectedIndex;
        int seleInt = Integer.parseInt(AppUtil.columnSettings[currentPos][0]);
        int width = Integer.parseInt(AppUtil.columnSettings[currentPos][1]);

        settingsForm = buildSettingsForm();
        widthField.setString(String.
                             valueOf(width));
        fieldChoice.setSelectedIndex(seleInt, true);
        settingsForm.addCommand(backCommand);
        settingsForm.addCommand(updateCommand);
        settingsForm.setCommandListener(this);
        display.setCurrent(settingsForm);
      }

      if (c == moveUpCommand) {
        // 字段上移
        int currentPos = settingsList.selectedIndex;
        // Row 0 cannot move up. Both cells of the selected row are swapped with the row above, and
        // then the full table is saved.
        if (currentPos >= 1) {
          String colName = AppUtil.columnSettings[currentPos][0];
          String colWidth = AppUtil.columnSettings[currentPos][1];

          // 与上一行交换数据
          AppUtil.columnSettings[currentPos][0] =
              AppUtil.columnSettings[currentPos - 1][0];
          AppUtil.columnSettings[currentPos][1] =
              AppUtil.columnSettings[currentPos - 1][1];
          AppUtil.columnSettings[currentPos - 1][0] = colName;
          AppUtil.columnSettings[currentPos - 1][1] = colWidth;

          // 保存并更新表格显示
          boolean success = saveTable(AppUtil.settingName,
                                      AppUtil.columnSettings);
          if (success) {
            // The selection follows the moved row. The cursor moves up one visible slot, or, when
            // it already sits in the top slot, the window scrolls by lowering topIndex. Example:
            // cursorOffset 0 with topIndex 3 becomes topIndex 2 with the same offset.
            settingsList.selectedIndex -= 1;
            // 向上移位
            if (settingsList.cursorOffset > 0) {
              settingsList.cursorOffset -= 1;
            }
            else {
              settingsList.topIndex -= 1;
            }
            settingsList.repaint();
            display.setCurrent(settingsList);
          }
        }
      }
      if (c == moveDownCommand) {
        // 字段下移
        int currentPos = settingsList.selectedIndex;
        // The last row cannot move down; otherwise this mirrors the move-up swap with the row
        // below.
        if (currentPos < AppUtil.columnSettings.length - 1) {
          String colName = AppUtil.columnSettings[currentPos][0];
          String colWidth = AppUtil.columnSettings[currentPos][1];

          // 与下一行交换数据
          AppUtil.columnSettings[currentPos][0] =
              AppUtil.columnSettings[currentPos + 1][0];
          AppUtil.columnSettings[currentPos][1] =
              AppUtil.columnSettings[currentPos + 1][1];
          AppUtil.columnSettings[currentPos + 1][0] = colName;
          AppUtil.columnSettings[currentPos + 1][1] = colWidth;

          // 保存并更新表格显示
          boolean success = saveTable(AppUtil.settingName,
                                      AppUtil.columnSettings);
          if (success) {
            // 数据下移
            settingsList.selectedIndex += 1;
            // 向下移位
            if (settingsList.cursorOffset < settingsList.visibleCount - 1) {
              settingsList.cursorOffset += 1;
            }
            else {
              settingsList.topIndex += 1;
            }
            settingsList.repaint();
            display.setCurrent(settingsList);
          }
        }
      }

      if (c == fontCommand) {
        openFontForm();
      }

      if (c == backCommand) {
        display.setCurrent(mainMenu);
      }
    }

    if (s == settingsForm) {
      // 宽度为空时不保存
      if ((c == okCommand || c == updateCommand) &&
          widthField.getString().length() <= 0) {
        showAlert("你还没有输入显示的宽度!", settingsForm, null);
        return;
      }
      if (c == okCommand) {
        int seleSort = fieldChoice.getSelectedIndex();
        int rows = AppUtil.columnSettings.length;

        //先要判断是否已存在，
        if (containsField(AppUtil.columnSettings, String.valueOf(seleSort))) {
          showAlert("已存在该字段,不能重复添加!", null, null);
        }
        else {

          // 追加行数据
          String[][] matrix = appendRow(AppUtil.columnSettings);

          // 装入队尾数据
          matrix[rows][0] = String.valueOf(seleSort);
          // Parsing and reformatting drop leading zeros, so 060 is stored as 60.
          matrix[rows][1] = String.valueOf(Integer.parseInt(widthField.
              getString()));
          boolean success = saveTable(AppUtil.settingName, matrix);
          // 保存成功
          if (success) {
            // 更新到内存中
            AppUtil.columnSettings = matrix;
            settingsList.repaint();
            display.setCurrent(settingsList);
          }
          else { // 失败
            showAlert("数据更新失败，建议重新运行本软件！", null, null);
          }
        }
      }

      // 更新字段显示模式
      if (c == updateCommand) {
        // The row under the list selection is overwritten in place and the whole table is saved;
        // the list is repainted only when the save succeeds.
        int seleRow = fieldChoice.getSelectedIndex();
        int width = Integer.parseInt(widthField.getString());
        int posIndex = settingsList.selectedIndex;
        AppUtil.columnSettings[posIndex][0] = String.valueOf(seleRow);
        AppUtil.columnSettings[posIndex][1] = String.valueOf(width);
        boolean success = saveTable(AppUtil.settingName, AppUtil.columnSettings);
        // 保存成功
        if (success) {
          settingsList.repaint();
          display.setCurrent(settingsList);
        }
      }
      if (c == backCommand) {
        display.setCurrent(settingsList);
        return;
      }
    }

    if (s == noticeForm) {
      // 界面下载UCWEB,更新本软件
      if (c == dynamicCommand) {
        // platformRequest hands the link to the platform, and the MIDlet then exits.
        url = ucwebUrl;
        try {
          platformRequest(url);
          exitApp();
        }
        catch (ConnectionNotFoundException ne) {
          // 不提示,继续主界面
          display.setCurrent(mainMenu);
        }
      }
      // 省略更新,继续进入主菜单界面
      if (c == skipCommand) {
        showMainMenu();
      }
    }
    if (s == recommendList) {
      // Row 0 of AppUtil.recommendations is a header row: parseRecommendations fills it from
      // AppUtil.currentDate and the version, and defaultRecommend leaves it empty. showRecommend
      // lists rows from 1, so list index sele maps to row sele + 1, whose column 1 holds the link.
      if (c == List.SELECT_COMMAND || c == dynamicCommand) {
        int sele = recommendList.getSelectedIndex();
        url = AppUtil.recommendations[sele + 1][1];
        try {
          platformRequest(url);
        }
        catch (ConnectionNotFoundException ne) {
          Alert alert = new Alert("连接失败", "由于网络原因连接失败!", null,
                                  AlertType.CONFIRMATION);
          alert.setTimeout(Alert.FOREVER);
          display.setCurrent(alert);
        }
      }
      // 更多推荐
      if (c == moreCommand) {

        // The download runs on its own thread. On success ServerInfoLoader replaces
        // AppUtil.recommendations and builds a new list; otherwise it returns to mainMenu.
        Thread infoLoadTask = new Thread(new ServerInfoLoader(this,
            AppUtil.updateUrl, display, mainMenu));
        infoLoadTask.start();
      }

      if (c == backCommand) {
        display.setCurrent(mainMenu);
      }
      // Returning here keeps recommendation events away from the shared Back check and the blocks
      // after it.
      return;
    }
    if (s == mainMenu) {
      // The label test catches the OK command that showMainMenu adds, and okCommand carries the
      // same label. The switch positions follow the order in which showMainMenu appends the items.
      if (c == List.SELECT_COMMAND || c.getLabel().equals("确定")) {
        int seleIndex = mainMenu.getSelectedIndex();
        switch (seleIndex) {
          case 0: // 站站查询
            buildQueryForm();
            display.setCurrent(queryForm);
            break;
          case 1: // 车次查询
            buildStationForm("车次查询", "请输入车次:");
            display.setCurrent(lookupForm);
            break;
          case 2: // 车站查询
            buildStationForm("车站查询", "请输入站名:");
            display.setCurrent(lookupForm);
            break;
          case 3: // 进入设置项
            openSettings();
            break;
          case 4: // 在线更新
            // UpgradeChecker is an inner class so it can reach display, mainMenu and this MIDlet's
            // version fields.
            Thread testUpdate = new Thread(new UpgradeChecker());
            testUpdate.start();
            break;
          case 5: // 精彩推荐
            // The preset list replaces any recommendations fetched earlier.
            String[][] recomStations = defaultRecommend();
            AppUtil.recommendations = recomStations;
            showRecommend(recomStations, true);
            break;
          case 6: // 版本信息
            infoForm = new VersionInfoCanvas(); // 创建版本信息对象
            infoForm.addCommand(backCommand);
            infoForm.setCommandListener(this);
            display.setCurrent(infoForm);
            break;
          case 7:// 退出程序
            try {
              destroyApp(false);
              notifyDestroyed();
            }
            catch (MIDletStateChangeException ex) {
              ex.printStackTrace();
            }
            break;
          default:
            break;
        }
      }
      // 退出
      if (c == exitCommand) {
        try {
          destroyApp(false);
          notifyDestroyed();
        }
        catch (MIDletStateChangeException ex1) {
          ex1.printStackTrace();
        }
      }
    }
    // Any Back press that gets this far ends on mainMenu, unless a later block, such as the
    // indexList handler, calls setCurrent again.
    if (c == backCommand) {
        display.setCurrent(mainMenu);
    }

    if (s == queryForm) {
      if (c == backCommand) {
        // 返回到主菜单界面
        display.setCurrent(mainMenu);
      }
      // Swapping the field texts and re-dispatching forwardCommand reuses the validation, search
      // and saving path; the swapped order stays visible in the form.
      if (c == reverseCommand) {
        String temp = fromField.getString();
        fromField.setString(toField.getString());
        toField.setString(temp);
        commandAction(forwardCommand, queryForm); // 直接进入开始查询
      }
      if (c == forwardCommand) {

        fromStation = fromField.getString().trim();
        toStation = toField.getString().trim();
        // 发站与到站为空或发站与到站相同

        if (fromStation.equals(toStation) || toStation.length() <= 0 ||
            fromStation.length() <= 0) {
          showAlert("出发地点与终点不能是同一个地点!并且全不能为空.", queryForm, null);
        }
        else {
          // 生成要排除的车次字符串
          String notIncludeChar = buildFilterString(this.searchOptions);
          // 启线程
          TripSearch taskMain = new TripSearch(fromStation, toStation,
                                               notIncludeChar, pendingCount,
                                               display, queryForm);
          // The search runs on its own thread and receives queryForm as the screen to return to.
          Thread task = new Thread(taskMain);
          task.start();

          // 开始保存查询记录到RMS
          RecordStore recordStore = openStore("RstQuery");
          try {
            byte[] infoString = encodeRecord("1",
                                             fromStation + "," + toStation);
            // An empty store gets its first record added, which receives ID 1; after that, record
            // 1 is overwritten through updateRecord.
            if (recordStore.getNumRecords() <= 0) {
              recordStore.addRecord(infoString, 0, infoString.length);
            }
            else {
              updateRecord("RstQuery", 1, infoString);
            }
          }
          catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
          }
          catch (RecordStoreFullException ex1) {
            ex1.printStackTrace();
          }
          catch (RecordStoreException ex2) {
            ex2.printStackTrace();
          }
          catch (IOException ex3) {
            ex3.printStackTrace();
          }
        }
      }
    }

    // 返回查询界面
    if (c == queryBackCommand) {
      display.setCurrent(queryForm);
    }

    // 车次/车站查询
    if (s == lookupForm) {

      // 返回主菜单
      if (c == backCommand) {
        display.setCurrent(mainMenu);
      }

      if (c == queryCommand) {

        // lookupForm serves both lookups; its title, set by buildStationForm, selects train-number
        // or station mode.
        if (lookupForm.getTitle() == "车次查询") {
          // Train numbers are upper-cased before the query; station names are only trimmed.
          String key1 = queryField.getString().toUpperCase().trim();
          if (key1.length() <= 0) {
            showAlert("你还没有输入车次!", null, null);
          }
          else {
            startQuery(key1, false);
          }
        }
        if (lookupForm.getTitle() == "车站查询") {
          String key2 = queryField.getString().trim();
          if (key2.length() > 0) {
            TrainQueryTask taskQuery = new TrainQueryTask(queryField.
                getString().trim(), display, lookupForm);
            Thread query = new Thread(taskQuery);
            query.start();
          }
          else {
            showAlert("你还没有输入站名!", null, null);
          }
        }
      }
    }

    // 索引列表页面
    if (s == indexList) {
      if (c == dynamicCommand || c == List.SELECT_COMMAND) {
        // 显示地址索引
        int seleCity = indexList.getSelectedIndex();
        String cityname = indexList.getString(seleCity);
        if (targetField == 0) {
          fromField.setString(cityname);
        }
        if (targetField == 1) {
          toField.setString(cityname);
        }
        if (targetField == 2) {
          queryField.setString(cityname);
        }

        if (targetField == 0 || targetField == 1) {
          display.setCurrent(queryForm);
        }
        if (targetField == 2) {
          display.setCurrent(lookupForm);
        }

        // loadIndex creates both again on the next lookup.
        indexList = null;
        dynamicCommand = null;
      }
      if (c == backCommand) {

        // Back from the index clears the station field that started the lookup; queryField keeps
        // its text.
        if (targetField == 0) {
          fromField.setString("");
        }
        if (targetField == 1) {
          toField.setString("");
        }

        display.setCurrent(targetField == 2 ? lookupForm : queryForm);
      }
    }
  }


  /**
   * Writes two length-prefixed UTF strings; decodeRecord reads them back in the same order and
   * returns only the second.
   */
  public static byte[] encodeRecord(String recId, String query) throws
      IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeUTF(recId);
    dos.writeUTF(query);
    bos.close();
    dos.close();
    return bos.toByteArray();
  }


  /**
   * Returns null when either read fails, for example on an empty or truncated record.
   */
  public static String decodeRecord(byte[] rawData) {
    ByteArrayInputStream bis = new ByteArrayInputStream(rawData);
    DataInputStream dis = new DataInputStream(bis);
    String query = null;
    try {
      String recId = dis.readUTF();
      query = dis.readUTF();
      bis.close();
      dis.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    return query;
  }


  /**
   * Creates the store when it is missing; on any RecordStoreException it prints the trace and
   * returns null.
   */
  public static RecordStore openStore(String recName) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(recName, true);
    }
    catch (RecordStoreFullException ex) {
      ex.printStackTrace();
    }
    catch (RecordStoreNotFoundException ex1) {
      ex1.printStackTrace();
    }
    catch (RecordStoreException ex2) {
      ex2.printStackTrace();
    }
    return rs;
  }


  /**
   * Returns false when the store does not exist, so saveTable writes nothing for a store that was
   * never created.
   */
  public static boolean deleteStore(String recordStoreName) {
    boolean success = false;
    try {
      RecordStore.deleteRecordStore(recordStoreName);
      success = true;
    }
    catch (RecordStoreNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (RecordStoreException ex1) {
      ex1.printStackTrace();
    }
    return success;
  }


  /**
   * Returns 0 on success. Otherwise it returns -1, -2, -3 or -4 for a store that is not open, a
   * bad record ID, a full store or any other store error, following the order of the catch blocks.
   */
  private static int updateRecord(String rmsName, int recId, byte[] data) throws
      RecordStoreNotFoundException {
    int x = 0;
    RecordStore rms = openStore(rmsName);

    try {
      rms.setRecord(recId, data, 0, data.length);
    }
    catch (RecordStoreNotOpenException ex) {
      x = -1;
      ex.printStackTrace();
    }
    catch (InvalidRecordIDException ex1) {
      x = -2;
      ex1.printStackTrace();
    }
    catch (RecordStoreFullException ex2) {
      x = -3;
      ex2.printStackTrace();
    }
    catch (RecordStoreException ex3) {
      x = -4;
      ex3.printStackTrace();
    }
    return x;
  }


  /**
   * Cuts str into at most cols pieces and steps one character past each match, so flag is expected
   * to be one character. Example: "A,B" with 2 gives "A" and "B"; "A,B,C" with 2 drops "C". With
   * too few separators the remainder lands in the last slot and earlier slots stay null. The last
   * piece is not trimmed.
   */
  public static String[] splitString(String str, int cols, String flag) {
    int last = 0;
    final String PRE_STRING = flag; // 分隔字符串
    String[] regStrings = new String[cols]; // 初始化分隔子串(中间变量)
    for (int i = 1; i <= cols; i++) {
      int next = str.indexOf(PRE_STRING, last);
      if (next == -1) {
        regStrings[cols - 1] = str.substring(last);
        break;
      }
      regStrings[i - 1] = str.substring(last, next).trim();

      last = next + 1;
    }
    return regStrings;
  }


  // 过滤条件(生成查询的车次串)
  private static String buildFilterString(boolean[] searchOptions) {
    // Each disabled option appends its characters. Example: {false, true, false} gives TKNZY
    // followed by LA, and all true gives an empty string.
    String excludeStr = "";
    if (!searchOptions[0]) {
      excludeStr += "TKNZY";
    }
    if (!searchOptions[1]) {
      excludeStr += "1234567890";
    }
    if (!searchOptions[2]) {
      excludeStr += "LA";
    }
    return excludeStr;
  }


  public static Image loadImage(String imageName) {
    // Returns null when the resource cannot be read; List.append accepts a null image, so the
    // lists still build.
    Image img = null;
    try {
      img = Image.createImage(imageName);
    }
    catch (java.io.IOException ioe) {
      ioe.printStackTrace();
    }
    return img;
  }


  // 显示提示信息
  private void showAlert(String info, Displayable nextPage, String display2) {
    // A non-null display2 becomes the label of a new dynamicCommand on the alert, with this MIDlet
    // as listener. This replaces the shared dynamicCommand field, so earlier screens' commands no
    // longer match it.
    Alert messages = new Alert("");
    messages.setString(info);
    messages.setType(AlertType.INFO);
    messages.setTimeout(Alert.FOREVER);
    if (display2 != null) {
      dynamicCommand = new Command(display2, Command.EXIT, 1011); // 更新命令(升级等)
      messages.addCommand(dynamicCommand);

      messages.setCommandListener(this);
    }
    // With no next page, MIDP shows the previous screen again when the alert is dismissed.
    if (nextPage == null) {
      display.setCurrent(messages);
    }
    else {
      // MicroEmulator shows an Alert given with its next screen at once, ahead of a spinner
      // still queued; queued behind that screen, the alert comes last and goes back to it.
      display.setCurrent(nextPage);
      display.setCurrent(messages);
    }
  }


  // 初始化记录标志(记录管理)
  private static boolean initAdvRecords() {
    RecordStore recordStore = null;
    String[] infoStrings;
    int effectRows = 0;
    byte[] bytes = null;
    // The store only counts launches. Each call below the threshold appends one record of
    // appVersion, a fixed string and buildDate, and no record content is read here.
    advLoaded = false;
    recordStore = openStore("showadv"); // 打开RecordStore
    try {
      effectRows = recordStore.getNumRecords();
    }
    catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
    }
    // More than two records means at least three earlier launches reached this point.
    if (effectRows > 2) {
      advLoaded = true;
    }
    else {
      try {
        infoStrings = new String[] {
            appVersion,
            "123456",
            buildDate};
        bytes = StringArrayCodec.encodeStrings(infoStrings);
        recordStore.addRecord(bytes, 0, bytes.length);
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
    return advLoaded;
  }


  // 测试是否存在当前字串(设置用)
  private static boolean containsField(String[][] matrix, String seleSort) {
    // Scans column 0 in order and stops at the first row whose header index equals seleSort.
    boolean yes = false;
    for (int i = 0; i < matrix.length; i++) {
      if (matrix[i][0].equals(seleSort)) {
        // 存在,不再添加
        yes = true;
        break;
      }
    }
    return yes;
  }


  // 复制矩阵并追加一个空行
  private static String[][] appendRow(String[][] old) {
    // rows holds the column count of the first row, so old must have at least one row or old[0]
    // throws. The cells of the new last row stay null until the caller fills them.
    int oldlen = old.length;
    int rows = old[0].length;
    String[][] extended = new String[oldlen + 1][rows];
    for (int i = 0; i < oldlen; i++) {
      for (int k = 0; k < rows; k++) {
        extended[i][k] = old[i][k];
      }
    }
    return extended;
  }


  // 保存Table
  private boolean saveTable(String recordName, String[][] table) {
    // Deletes and recreates the store so that record IDs restart at 1 in table order; loadSettings
    // and loadFontSetting read IDs from 1 upward. Returns true only when every row was added. If
    // the store did not exist yet, deleteStore fails and nothing is written.
    boolean success = false;
    if (deleteStore(recordName)) {
      RecordStore rsList = null;
      byte[] data = null;
      int saved = 0; // 已写入的行数
      rsList = openStore(recordName); // 重新打开记录数据库

      // 更新到RMS中
      for (int i = 0; i < table.length; i++) {
        try {
          data = StringArrayCodec.encodeStrings(table[i]);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        try {
          rsList.addRecord(data, 0, data.length);
          saved++;
        }
        catch (RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        }
        catch (RecordStoreFullException ex1) {
          ex1.printStackTrace();
        }
        catch (RecordStoreException ex2) {
          ex2.printStackTrace();
        }
      }

      success = saved == table.length;
      try {
        rsList.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex) {
        ex.printStackTrace();
      }
      catch (RecordStoreException ex1) {
        ex1.printStackTrace();
      }
    }
    return success;
  }


  // 加载设置信息
  private static void loadSettings() {
    RecordStore recordStoreList = null; // 定义RecordStore对象

    String[] infoStrings; // 存取数组
    int rowCount = 0;
    byte[] bytes = null;
    advLoaded = false;
    recordStoreList = openStore("SysSetting");
    try {
      rowCount = recordStoreList.getNumRecords();
    }
    catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
    }

    // Record IDs 1 to rowCount go into rows 0 to rowCount - 1, so the IDs must be contiguous, as
    // saveTable's rewrite keeps them. Each record decodes to two strings: header index and width.
    if (rowCount > 0) {
      AppUtil.columnSettings = new String[rowCount][2];
      for (int i = 1; i <= rowCount; i++) {
        byte[] rawStyleData;
        try {
          rawStyleData = recordStoreList.getRecord(i);
          try {
            String[] supportedPairs = StringArrayCodec.decodeStrings(
                rawStyleData, 2);
            for (int k = 0; k < supportedPairs.length; k++) {
              AppUtil.columnSettings[i - 1][k] = supportedPairs[k];
            }
          }
          catch (IOException ex3) {
            ex3.printStackTrace();
          }
        }
        catch (RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        }
        catch (InvalidRecordIDException ex1) {
          ex1.printStackTrace();
        }
        catch (RecordStoreException ex2) {
          ex2.printStackTrace();
        }
      }
    }
    else {
      // 第一使用情况
      // 初始化各列宽度
      if (screenWidth <= 0) {
        // First run: four columns with header indexes 0, 2, 3 and 5, each a quarter of the width;
        // at the 128 fallback each is 32.
        screenWidth = 128;
      }
      int partSize = screenWidth / 4; // 初始各边界值相等
      String pivot = String.valueOf(partSize);

      try {
        String[][] initalValues = new String[][] {
            {
            "0", pivot},
            {
            "2", pivot},
            {
            "3", pivot},
            {
            "5", pivot}
        };
        // Memory is set before the records are written, so a failed write still leaves usable
        // defaults for this session.
        AppUtil.columnSettings = initalValues;
        for (int i = 0; i < initalValues.length; i++) {
          infoStrings = initalValues[i];
          bytes = StringArrayCodec.encodeStrings(infoStrings); // 存储记录信息
          try {
            recordStoreList.addRecord(bytes, 0, bytes.length);
          }
          catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
          }
          catch (RecordStoreFullException ex1) {
            ex1.printStackTrace();
          }
          catch (RecordStoreException ex2) {
            ex2.printStackTrace();
          }
        }
      }
      catch (IOException ex3) {
        ex3.printStackTrace();
      }
    }
    try {
      recordStoreList.closeRecordStore();
    }
    catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
    }
    catch (RecordStoreException ex1) {
      ex1.printStackTrace();
    }
  }


  // 建立表单
  private void buildQueryForm() {
    // Only on the first build are the fields prefilled from record 1 of RstQuery, the last pair
    // saved by a forward search.
    if (!queryFormBuilt) {
      queryForm = new Form("站站查询");

      queryForm.append(fromField);
      queryForm.append(toField);
      queryForm.addCommand(forwardCommand);
      queryForm.addCommand(reverseCommand);
      queryForm.addCommand(backCommand);
      queryForm.setCommandListener(this);
      queryForm.setItemStateListener(this);
      try {
        RecordStore rs = openStore("RstQuery");
        int totalRecords = rs.getNumRecords();
        if (totalRecords > 0) {
          byte[] dat = rs.getRecord(1);
          String dem = decodeRecord(dat);
          String[] stns = splitString(dem, 2, ",");
          fromField.setString(stns[0]);
          toField.setString(stns[1]);
        }
        rs.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex2) {
        ex2.printStackTrace();
      }
      catch (RecordStoreException ex3) {
        ex3.printStackTrace();
      }
      queryFormBuilt = true;
    }
  }


  // 建立表单
  private void buildStationForm(String title, String fieldName) {
    // lookupForm and queryField are shared by train and station lookups; later calls change the
    // title and label and clear the text.
    if (!lookupFormBuilt) {
      lookupForm = new Form(title);

      queryField = new TextField(fieldName, null, 30, TextField.ANY);
      lookupForm.append(queryField);
      lookupForm.addCommand(backCommand);
      lookupForm.addCommand(queryCommand);
      lookupForm.setCommandListener(this);
      lookupForm.setItemStateListener(this);

      lookupFormBuilt = true;
    }
    else { // 已经创建直接调配数据
      lookupForm.setTitle(title);
      queryField.setLabel(fieldName);
      queryField.setString("");
    }
  }


  // 开始查询
  private void startQuery(String key1, boolean thread) {
    // The query runs on its own thread, and the thread flag is passed to TrainQuery as is.
    TrainQuery query = new TrainQuery(key1, lookupForm, display, thread);
    Thread task = new Thread(query);
    task.start();
  }


  /**
   * 文本输入框触发事件
   * @param item Item
   */
  public void itemStateChanged(Item item) {
    // Every edit of a station field records which field it was before searchIndex runs, because
    // the indexList handler later uses targetField to place the pick.
    if (item == fromField) {
      targetField = 0;
      searchIndex(fromField, queryForm);
    }
    if (item == toField) {
      targetField = 1;
      searchIndex(toField, queryForm);
    }
    if (item == queryField) {
      // Only station mode offers index lookup; editing a train number does not trigger it.
      if (lookupForm.getTitle() == "车站查询") {
        targetField = 2;
        searchIndex(queryField, lookupForm);
      }
    }
  }


  // 退出应用
  private void exitApp() {
    try {
      destroyApp(false);
      notifyDestroyed();
    }
    catch (MIDletStateChangeException ex1) {
      ex1.printStackTrace();
    }
  }


  // 显示索引
  private String searchIndex(final TextField field, final Displayable s) {
    // A lookup starts only when the trimmed, upper-cased text is longer than two characters and
    // ends in a dot: "BJ." qualifies, "B." does not. The work runs on a separate thread, and the
    // method returns null.
    final String keyword = field.getString().trim().toUpperCase();

    // 长度不足或不以'.'结尾时不查询索引
    if (keyword.length() <= 2 || keyword.charAt(keyword.length() - 1) != '.') {
      return null;
    }
    Thread task = new Thread(new Runnable() {
      String query = keyword;

      Displayable returnScreen = s;

      TextField target = field;


      public void run() {

        // 显示查询状态
        SpinnerCanvas canvasInfo = new SpinnerCanvas("正在查询", true);
        display.setCurrent(canvasInfo);

        // 加载索引列表
        loadIndex(query);

        // When loadIndex finds no entry or fails to read, indexList is a new empty list, and this
        // alert returns to the calling form.
        if (indexList.size() <= 0) {
          showAlert("对不起，没有此索引。",
                    returnScreen,
                    null);
          // Replacing the dot keeps the field from starting another lookup on the next edit; "BJ."
          // becomes "BJ".
          target.setString(target.getString().replace('.', ' ').trim());
        }
        canvasInfo.stop();
      }
    });

    task.start();

    return null;
  }


  private void loadIndex(String queryValue) {
    InputStream is = null;

    byte[] buffer = new byte[8];
    int recordItemLen = 8;
    int recordLen = recordItemLen;
    // queryCity drops the trailing dot, and the first letter picks an 8-byte slot in the letter
    // file: "BJ." gives queryCity "BJ" and skipUnit ('B' - 'A') * 8 = 8.
    String queryCity = queryValue.toUpperCase().substring(0,
        queryValue.length() - 1);
    char flagChar = queryValue.toUpperCase().charAt(0);
    int skipUnit = (flagChar - 'A') * recordLen; // 方位
    boolean readFlag = true; // 是否继续读

    int descExt = 9; // 索引条目大小(名称加4位编号)

    try {
      StringBuffer allKeys = new StringBuffer();

      is = getClass().getResourceAsStream("/data/zmsy.txt"); // 读取字母文件

      // 跳过文件头
      is.skip(3L);

      is.skip(skipUnit); // 定位读取首字符在文件中的位置
      // The 8 bytes read are two 4-digit numbers: the first and last entry numbers for that letter
      // in the entry file.
      is.read(buffer);
      for (int i = 0; i < buffer.length; i++) {
        allKeys.append( (char) buffer[i]);
      }
      String keys = allKeys.toString(); // 索引范围描述字符串
      allKeys.delete(0, allKeys.length());
      is.close();
      is = null;

      // 创建索引列表
      indexList = new List("", Choice.IMPLICIT);
      dynamicCommand = new Command("确定", Command.OK, 1);

      indexList.addCommand(dynamicCommand);
      indexList.addCommand(backCommand);
      indexList.setCommandListener(this);

      // 开始读取
      Image img = loadImage("/pic/item.png");
      String theKey;
      int seekStart, seekEnd;
      byte[] keyInfo = new byte[descExt];

      is = getClass().getResourceAsStream("/data/zm.txt"); // 读取索引条目文件
      is.skip(3);
      // Example: a range reading 00120020 gives seekStart 12 and seekEnd 20, so 12 * 9 = 108 bytes
      // are skipped after the first 3 bytes.
      seekStart = parseIndex(keys.substring(0, 4));
      seekEnd = parseIndex(keys.substring(4, 8));

      is.skip(seekStart * keyInfo.length);

      StringBuffer sb = new StringBuffer();
      theKey = "";
      // Each 9-byte entry is a padded keyword followed by a 4-digit line number. Matching entries
      // are expected to sit next to each other: from the first match the inner loop reads on until
      // a key differs or the file ends, and readFlag then ends the outer loop.
      for (int i = seekStart; i <= seekEnd; i++) {
        is.read(keyInfo);
        for (int k = 0; k < keyInfo.length; k++) {
          sb.append( (char) keyInfo[k]);
        }
        String itemKeys = sb.toString();
        sb.delete(0, sb.length());
        theKey = itemKeys.substring(0, itemKeys.length() - 4).trim();

        if (!readFlag) {
          break;
        }
        // 判断如果相等加入队列(否则不需要)
        if (theKey.equals(queryCity)) {
          // The last four characters select the line holding the station name, through lookupName
          // and TextLoader.
          String cityname = lookupName(parseIndex(itemKeys.
              substring(itemKeys.length() - 4)));
          indexList.append(cityname, img);
          sb = new StringBuffer();
          // 加入剩余的
          while (readFlag) {
            if (is.read(keyInfo) < 0) { // 已读到文件末尾
              readFlag = false;
              break;
            }
            for (int k = 0; k < keyInfo.length; k++) {
              sb.append( (char) keyInfo[k]);
            }
            String itemKeys1 = sb.toString();
            sb.delete(0, sb.length());
            theKey = itemKeys1.substring(0, itemKeys1.length() - 4).trim();
            if (!theKey.equals(queryCity)) {
              readFlag = false;
              break;
            }
            cityname = lookupName(parseIndex(itemKeys1.substring(itemKeys1.
                length() - 4)));
            indexList.append(cityname, img);
          }
        } // if (theKey.equals(queryCity))
      }
      // Only a non-empty list is shown here; the empty case is left to the alert in searchIndex.
      if (indexList.size() > 0) {
        display.setCurrent(indexList);
      }
    }
    catch (Exception e) {
      System.out.println("readUTF Error:" + e.toString());
      // Any read or parse failure leaves an empty list, which the caller reports as no index
      // found.
      indexList = new List("", Choice.IMPLICIT); // 无此索引
    }
    finally {
      try {
        is.close();
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }


  // 解析索引编号为整数
  public static int parseIndex(String index) {
    // Throws NumberFormatException on text that is not digits; inside loadIndex that becomes an
    // empty result.
    return Integer.parseInt(index);
  }


  // 查询站名
  public static String lookupName(int index) {
    return TextLoader.getLine(index);
  }


  // 进入设置
  private void openSettings() {
    // Settings are reloaded from RMS on each visit, and a new ResultListScreen is built over them.
    loadSettings(); // 加载最新设置信息

    settingsList = new ResultListScreen(AppUtil.columnSettings, display,
                                        queryForm, "设置选项", 5);

    settingsList.addCommand(backCommand);
    settingsList.addCommand(addCommand);
    settingsList.addCommand(editCommand);
    settingsList.addCommand(deleteCommand);
    settingsList.addCommand(moveUpCommand);
    settingsList.addCommand(moveDownCommand);
    settingsList.addCommand(fontCommand);
    settingsList.setCommandListener(this);

    display.setCurrent(settingsList);
  }


  // 建立设置UI
  private Form buildSettingsForm() {
    Form setting = new Form("设置");

    // A new widthField and fieldChoice are made on every call; the settingsForm handler reads
    // these fields, so they belong to the form currently on screen.
    widthField = new TextField("显示的宽度", "60", 8, TextField.NUMERIC);

    fieldChoice = new ChoiceGroup("显示字段", ChoiceGroup.EXCLUSIVE,
                                  AppUtil.headerNames, null);

    setting = new Form("设置选项");
    setting.append(fieldChoice);
    setting.append(widthField);
    return setting;
  }


  public static String fetchText(String urlAddress) {
    String address = urlAddress;
    HttpConnection hc = null;
    InputStream is = null;
    String result = null;

    StringBuffer sb = new StringBuffer();

    try {
      hc = (HttpConnection) Connector.open(address);
      is = hc.openInputStream();

      // A reply not typed text/plain gets one fresh reconnect, and a second mismatch returns null.
      // A missing header makes equals throw, and the catch then also returns null.
      String contentType = hc.getHeaderField("Content-Type");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      if (!contentType.equals("text/plain")) {
        System.out.println("需要二次确认了！！！！！！！！！！！！！！");
        // 关闭连接
        is.close();
        hc.close();

        hc = (HttpConnection) Connector.open(address);
        is = hc.openInputStream();

        // 再次确认
        contentType = hc.getHeaderField("Content-Type");
        if (!contentType.equals("text/plain")) {
          return null;
        }
      }

      // The first 3 bytes are dropped before the rest is collected and decoded as UTF-8.
      is.skip(3L);
      int ch;
      while ( (ch = is.read()) != -1) {
        baos.write(ch); // 存字节
      }

      result = new String(baos.toByteArray(), "UTF-8");

      baos.close();
      is.close();
      hc.close();
      return result;
    }
    catch (Exception e) {}
    // A failure before decoding leaves result null, which ServerInfoLoader tests for.
    return result;
  }


  // 解析推荐信息
  static String[][] parseRecommendations(String recommend) {
    // 取得版本信息
    int sp = recommend.indexOf("<v>") + 3;
    // Row 0 of the result joins elements 1 and 2 of AppUtil.currentDate with the number inside
    // <v>; the entries follow as rows of name and link.
    int ep = recommend.indexOf("</v>");
    Vector vc = new Vector();
    int rsCode = Integer.parseInt(recommend.substring(sp, ep));
    String[] sts = AppUtil.currentDate();
    vc.addElement(sts[1] + sts[2]);
    vc.addElement(String.valueOf(rsCode));
    Vector allInfos = new Vector();
    allInfos.addElement(vc); // 放入第一元素

    // 取得实体内容
    int s1 = recommend.indexOf("<e>") + 3;
    int e1 = recommend.indexOf("</e>");
    String contents = recommend.substring(s1, e1).trim();
    int tagSize = 7;
    int c1, c2, next;
    // Each pass cuts one <cn>name</cn><herf>link</herf> item from the front. Example: for
    // <cn>A</cn><herf>u</herf>, item is A</cn><herf>u and next is 1, so the name is A and the link
    // starts 11 characters later at u. tagSize 7 is the length of </herf>, which the rest starts
    // after.
    while (contents.indexOf("<cn>") >= 0) {
      c1 = contents.indexOf("<cn>");
      c2 = contents.indexOf("</herf>");

      Vector one = new Vector();
      String item = contents.substring(c1 + 4, c2);
            next = item.indexOf("</cn><herf>");
            one.addElement(item.substring(0, next));
            one.addElement(item.substring(next + 11));
      allInfos.addElement(one);
      int skip = c2 + tagSize;
      contents = contents.substring(skip).trim();
    }
    String[][] allStrs = AppUtil.toStringMatrix(allInfos);
    return allStrs;
  }


  // 提供参数,显示推荐列表
  void showRecommend(String[][] stations, boolean top) {
    // With top set, a new list with the More command is created; otherwise the entries are
    // appended to the existing recommendList. Row 0 is skipped as the header row.
    int x = stations.length;
    Image img = loadImage("/pic/item.png");

    if (top) {
      recommendList = new List("精彩推荐", Choice.IMPLICIT);
      moreCommand = new Command("更多推荐", Command.ITEM, 2);
      recommendList.addCommand(moreCommand);
    }

    for (int i = 1; i < x; i++) {
      recommendList.append(stations[i][0], img);
    }
    dynamicCommand = new Command("确定", Command.ITEM, 1); // 动态命令确定

    recommendList.addCommand(dynamicCommand);
    recommendList.addCommand(backCommand);
    recommendList.setCommandListener(this);
    // 显示选择界面
    display.setCurrent(recommendList);
  }


  // 打开字体设置窗口
  private void openFontForm() {
    fontForm = new Form("字体设置");

    fontSizeChoice = new ChoiceGroup("字体大小", ChoiceGroup.EXCLUSIVE,
                                     AppUtil.fontSizeNames, null);
    fontNameChoice = new ChoiceGroup("字体名称", ChoiceGroup.EXCLUSIVE,
                                     AppUtil.fontFaceNames, null);

    // fontIndexes turns the stored Font constants into choice positions; a value it does not
    // recognise selects position 0.
    int[] sf = fontIndexes(AppUtil.fontSpec[0], AppUtil.fontSpec[1]);

    fontNameChoice.setSelectedIndex(sf[0], true);
    fontSizeChoice.setSelectedIndex(sf[1], true);

    fontForm.append(fontSizeChoice);
    fontForm.append(fontNameChoice);

    fontForm.addCommand(okCommand);
    fontForm.addCommand(backCommand);
    fontForm.setCommandListener(this);
    display.setCurrent(fontForm);
  }


  /**
   * Reads record 1 of the font store as face and size constants. On first run it writes "0" and
   * "0", which are Font.FACE_SYSTEM and Font.SIZE_MEDIUM, so openFontForm then preselects
   * positions 2 and 1.
   */
  private static void loadFontSetting() {
    RecordStore recordStoreList = null; // 定义RecordStore对象

    String[] infoStrings; // 存取数组
    int effectRows = 0;
    byte[] bytes = null;

    recordStoreList = openStore(AppUtil.fontPrefKey);
    try {
      effectRows = recordStoreList.getNumRecords();
    }
    catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
    }
    if (effectRows > 0) {
      byte[] rawStyleData;
      try {
        rawStyleData = recordStoreList.getRecord(1);
        try {
          String[] supportedPairs = StringArrayCodec.decodeStrings(rawStyleData,
              2);
          AppUtil.fontSpec[0] = Integer.parseInt(supportedPairs[0]);
          AppUtil.fontSpec[1] = Integer.parseInt(supportedPairs[1]);
          System.out.println("字体信息:" + supportedPairs[0]);
        }
        catch (IOException ex3) {
          ex3.printStackTrace();
        }
      }
      catch (RecordStoreNotOpenException ex) {
        ex.printStackTrace();
      }
      catch (InvalidRecordIDException ex1) {
        ex1.printStackTrace();
      }
      catch (RecordStoreException ex2) {
        ex2.printStackTrace();
      }
    }
    else {
      // 第一使用情况
      try {
        String[] initalValues = new String[] {
            "0", "0"};
        AppUtil.fontSpec[0] = 0;
        AppUtil.fontSpec[1] = 0;
        bytes = StringArrayCodec.encodeStrings(initalValues); // 存储记录信息
        try {
          recordStoreList.addRecord(bytes, 0, bytes.length);
        }
        catch (RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        }
        catch (RecordStoreFullException ex1) {
          ex1.printStackTrace();
        }
        catch (RecordStoreException ex2) {
          ex2.printStackTrace();
        }
      }
      catch (IOException ex3) {
        ex3.printStackTrace();
      }
    }
    try {
      recordStoreList.closeRecordStore();
    }
    catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
    }
    catch (RecordStoreException ex1) {
      ex1.printStackTrace();
    }
  }


  // 字体配置转下标
  private static int[] fontIndexes(int face, int size) {
    System.out.println("fontname;" + face + ",fontsize:" + size);
    int[] ids = new int[2];
    if (face == Font.FACE_MONOSPACE) {
      ids[0] = 0;
    }
    else if (face == Font.FACE_PROPORTIONAL) {
      ids[0] = 1;
    }
    else if (face == Font.FACE_SYSTEM) {
      ids[0] = 2;
    }

    if (size == Font.SIZE_LARGE) {
      ids[1] = 0;
    }
    else if (size == Font.SIZE_MEDIUM) {
      ids[1] = 1;
    }
    else if (size == Font.SIZE_SMALL) {
      ids[1] = 2;
    }
    return ids;
  }


  /**
   * Builds a new menu on each call; the seven entries are appended in the order the mainMenu
   * switch expects, positions 0 to 6. Settings and font records are loaded on the calling thread
   * before the menu is shown.
   */
  private void showMainMenu() {
    // 构造主菜单选项
    mainMenu = new List("盛名时刻表", Choice.IMPLICIT);
    Image img = loadImage("/pic/E.png");
    mainMenu.append("站站查询", img); // 站站查询
    img = loadImage("/pic/G.png");
    mainMenu.append("车次查询", img); // 车次查询
    img = loadImage("/pic/H.png");
    mainMenu.append("车站查询", img); // 车站查询
    img = loadImage("/pic/M.png");
    mainMenu.append("设置选项", img); // 进入设置项
    img = loadImage("/pic/U.png");
    mainMenu.append("在线升级", img); // 在线更新
    img = loadImage("/pic/A.png");
    mainMenu.append("精彩推荐", img); // 精彩推荐
    img = loadImage("/pic/F.png");
    mainMenu.append("软件信息", img); // 软件信息
    // 添加默认命令
    dynamicCommand = new Command("确定", Command.OK, 0);

    mainMenu.addCommand(exitCommand);
    mainMenu.addCommand(dynamicCommand);
    mainMenu.setCommandListener(this);

    loadSettings(); // 加载设置信息
    loadFontSetting(); // 加载字体设置信息
    display.setCurrent(mainMenu);
  }


  // 设置预置推荐列表
  private static String[][] defaultRecommend() {
    // Row 0 stays null as the header slot, and the third column is never filled; the readers use
    // only rows 1 and up.
    String[][] stations = new String[3][3]; // 预期精彩推荐
    stations[1][0] = "UCweb:非常好用的浏览器";
    stations[1][1] = "http://www.timetable.example/ucweb/aduc.htm";
    stations[2][0] = "新浪微博:随时随地分享身边的新鲜事儿";
    stations[2][1] = "http://www.timetable.example/ucweb/javaxlwb.htm";
    return stations;
  }


  // 计算索引文件记录条目数
  private static void countIndexRecords() {
    // Counts length-prefixed UTF strings until a read fails at the end of the stream, then stores
    // one less: 101 strings give recordCount 100.
    int recordLen = 0;
    DataInputStream dis = new DataInputStream(
        instance.getClass().getResourceAsStream("/data/cc.idx"));
    try {
      while (true) {
        dis.readUTF();
        recordLen++;
      }
    }
    catch (Exception e) {
      // 读到文件末尾结束
    }
    finally {
      try {
        dis.close();
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    AppUtil.recordCount = recordLen - 1;
  }


  // 检测是否有升级链接
  public final class UpgradeChecker
      implements Runnable, CommandListener {
    /**
     * Holds the upgrade offer so that commandAction can recognise it; the failure alerts are local
     * variables and get no listener from this class.
     */
    public Alert alert;

    public void run() {
      String url;
      // 取得最新的更新信息得到(远程)最新程序相关信息

      SpinnerCanvas canvasInfo = new SpinnerCanvas("正在检测最新版本", true);
      display.setCurrent(canvasInfo);

      url = "http://timetable.example/down/ver_kjava.txt"; // 获取本程序的更新信息(普通文本模式)

      HttpConnection hc = null; // Http连接
      InputStream is = null;
      StringBuffer sb = new StringBuffer();
      String result; // 获得的字符结果
      String[] infos;
      // 开始读取信息
      try {
        // Same Content-Type check as fetchText: one reconnect, then an alert that the network is
        // blocked and a return to mainMenu.
        hc = (HttpConnection) Connector.open(url);

        is = hc.openInputStream();
        String contentType = hc.getHeaderField("Content-Type");

        if (!contentType.equals("text/plain")) {
          // 关闭连接
          is.close();
          hc.close();

          // 重新连接继续
          hc = (HttpConnection) Connector.open(url);
          is = hc.openInputStream();
          contentType = hc.getHeaderField("Content-Type");
          System.out.println("HF:" + contentType);

          if (!contentType.equals("text/plain")) {
            System.out.println("False");
            // 提示用户，稍后再试
            canvasInfo.stop();
            Alert alert = new Alert("连接失败",
                                    "本软件的联网操作遭到阻止.",
                                    null, AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, mainMenu);
            return;
          }
        }

        int ch;
        while ( (ch = is.read()) != -1) {
          sb.append( (char) ch); // 存字节
        }
        result = sb.toString();
        // The reply is expected as version#link; if either part is missing, the exception lands in
        // the general catch.
        infos = AppUtil.splitString(result, "#");

        // 取得最新版本
        String nextVersion = infos[0].trim();
        upgradeUrl = infos[1].trim();

        // Deleting index 0 and then index 1 of the shortened text drops the leading letter and the
        // dot, so "V5.2" becomes "52". The local number also appends buildDate, so the server
        // version must carry its own eight trailing digits for the Long comparison to line up.
        String nextVerStr = new StringBuffer(nextVersion).deleteCharAt(0).
            deleteCharAt(1).toString();

        // 当前版本信息
        String currentVerStr = new StringBuffer(appVersion).deleteCharAt(0).
            deleteCharAt(1).toString() + buildDate;

        is.close(); // 关闭输入流
        hc.close(); // 关闭连接

        canvasInfo.stop();

        if (Long.parseLong(nextVerStr) > Long.parseLong(currentVerStr)) {
          // dynamicCommand is the outer field; assigning it just before building the alert makes
          // the identity check in commandAction below match.
          dynamicCommand = new Command("OK", Command.OK, 2); // 更新命令(升级等)
          alert = new Alert("提醒",
                                  "可以升级,下载？\r\n"
                                  + "最新:" + nextVersion + "\r\n"
                                  + "当前:" + appVersion + buildDate,
                                  null, AlertType.CONFIRMATION);
          alert.setCommandListener(this);
          alert.addCommand(dynamicCommand);
          alert.addCommand(cancelCommand);
          alert.setTimeout(Alert.FOREVER);
          display.setCurrent(alert);
        }
        else {
          // The menu is set before the alert, so dismissing the alert returns to mainMenu instead
          // of the spinner.
          alert = new Alert("提醒", "不 需 要 升 级!", null,
                                  AlertType.CONFIRMATION);
          alert.setTimeout(Alert.FOREVER);
          // 提示标准
          display.setCurrent(mainMenu);
          display.setCurrent(alert);
        }
      }
      catch (IOException ioe) {
        canvasInfo.stop();
        Alert alert = new Alert("连接失败",
                                "由于网络原因导致连接失败.\n升级请到:wap.timetable.example", null,
                                AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(mainMenu);
        display.setCurrent(alert);
      }
      catch (Exception e) {
        canvasInfo.stop();
        Alert alert = new Alert("连接失败", "由于网络原因导致连接失败,请稍后再试.", null,
                                AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, mainMenu);
      }
    }

    public void commandAction(Command c, Displayable s) {
      if (s == alert) {
        // Accepting opens upgradeUrl through the platform and then exits the MIDlet.
        if (c == dynamicCommand) {
          try {
            System.out.println(upgradeUrl);
            platformRequest(upgradeUrl);
            exitApp();
          }
          catch (ConnectionNotFoundException ne) {
            Alert alert = new Alert("连接失败", "由于网络原因导致连接失败.", null,
                                    AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
          }
        }
        if (c == cancelCommand) {
          display.setCurrent(mainMenu);
        }
      }
    }

  }

}
