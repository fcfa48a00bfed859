package cn.quavilix.waiter;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

final class DeviceInfo
  implements JSONAware
{
  public String device = "";
  public String screenSize = "480*800";
  public String market = "";
  public int contacts = 0; public int messages = 0; public int call = 0; public int bookmarks = 0; public int ebooks = 0; public int apps = 0; public int images = 0; public int audio = 0; public int video = 0;

  public String sdcardInfo = "0,0";
  public String romInfo = "0,0";

  public String apkVersion = "10";
  public String deviceName = "";
  public String wifi = "0";
  public String power = "1";
  public String osVersion = "0";
  public String devicePic = "x.png";
  public String bbs = "示例论坛@http://www.forum.example/push/logo_72x72.png@http://bbs.forum.example";
  public String recommendWindow = "1";
  public String mobileInfo = "1";

  DeviceInfo(Stat stat) {
  }

  public final String toJSONString() {
    StringBuffer sb = new StringBuffer();
    sb.append("").append("{");
    sb.append("\"device\"").append(":").append("\"" + JSONObject.escape(this.device) + "\"").append(",");
    sb.append("\"w_h\"").append(":").append("\"" + JSONObject.escape(this.screenSize) + "\"").append(",");
    sb.append("\"who_market\"").append(":").append("\"" + JSONObject.escape(this.market) + "\"").append(",");
    sb.append("\"contacts\"").append(":").append("\"" + this.contacts + "\"").append(",");
    sb.append("\"messages\"").append(":").append("\"" + this.messages + "\"").append(",");
    sb.append("\"call\"").append(":").append("\"" + this.call + "\"").append(",");
    sb.append("\"bookmarks\"").append(":").append("\"" + 0 + "\"").append(",");
    sb.append("\"ebooks\"").append(":").append("\"" + this.ebooks + "\"").append(",");
    sb.append("\"apps\"").append(":").append("\"" + this.apps + "\"").append(",");
    sb.append("\"images\"").append(":").append("\"" + this.images + "\"").append(",");
    sb.append("\"audio\"").append(":").append("\"" + this.audio + "\"").append(",");
    sb.append("\"video\"").append(":").append("\"" + this.video + "\"").append(",");

    sb.append("\"SDCARD\"").append(":").append("\"" + JSONObject.escape(this.sdcardInfo) + "\"").append(",");

    sb.append("\"ROM\"").append(":").append("\"" + JSONObject.escape(this.romInfo) + "\"").append(",");

    sb.append("\"apk_version\"").append(":").append("\"" + JSONObject.escape(this.apkVersion) + "\"").append(",");
    sb.append("\"device_name\"").append(":").append("\"" + JSONObject.escape(this.deviceName) + "\"").append(",");
    sb.append("\"wifi\"").append(":").append("\"" + JSONObject.escape(this.wifi) + "\"").append(",");
    sb.append("\"power\"").append(":").append("\"" + JSONObject.escape(this.power) + "\"").append(",");
    sb.append("\"os_version\"").append(":").append("\"" + JSONObject.escape(this.osVersion) + "\"").append(",");
    sb.append("\"device_pic\"").append(":").append("\"" + JSONObject.escape(this.devicePic) + "\"").append(",");
    sb.append("\"bbs\"").append(":").append("\"" + JSONObject.escape(this.bbs) + "\"").append(",");
    sb.append("\"recommandwindow\"").append(":").append("\"" + JSONObject.escape(this.recommendWindow) + "\"").append(",");
    sb.append("\"mobileinfo\"").append(":").append("\"" + JSONObject.escape(this.mobileInfo) + "\"").append("");

    sb.append("}");

    String result = sb.toString().trim();
    return result; }

  @Override
  public final String toString() {
    return toJSONString();
  }
}
