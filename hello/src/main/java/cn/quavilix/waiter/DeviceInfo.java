/*
 * Holds the device summary sent to the client and renders it as a JSON object string built by
 * hand. The fields are public and filled by the caller after construction, and the defaults cover
 * anything left unset. toJSONString writes the keys in a fixed order, escapes string fields with
 * JSONObject.escape, and quotes numbers as strings. toString returns the same text.
 */
package cn.quavilix.waiter;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

final class DeviceInfo
  implements JSONAware
{
  /**
   * These initial values are what the client receives for any field the caller does not set.
   */
  public String model = "";
  public String resolution = "480*800";
  public String channel = "";
  public int contactCount = 0; public int smsCount = 0; public int callLogCount = 0; public int bookmarks = 0; public int ebookCount = 0; public int userAppCount = 0; public int imageCount = 0; public int audioCount = 0; public int videoCount = 0;
  public int appGroupCount = 0;

  /**
   * Each of these holds two numbers joined by a comma; Stat fills them as available then total
   * megabytes.
   */
  public String sdcardSpace = "0,0";
  public String dataSpace = "0,0";

  public String apkVersion = "10";
  public String spiritName = "";
  public String wifi = "0";
  public String power = "1";
  public String androidVersion = "0";
  public String phoneImage = "x.png";
  public String advContent = "示例论坛@http://www.forum.example/push/logo_72x72.png@http://bbs.forum.example";
  public String recommandWindow = "1";
  public String productLine = "";
  public String appNo = "";
  public String mobileInfo = "1";

  /**
   * The Stat argument is not kept, and every field starts at its declared default.
   */
  DeviceInfo(Stat stat) {
  }

  public final String toJSONString() {
    StringBuffer sb = new StringBuffer();
    // Keys differ from field names: model goes out as "device", channel as "who_market" and
    // spiritName as "device_name". Every value is quoted, so a contactCount of 12 appears as
    // "contacts":"12".
    sb.append("").append("{");
    sb.append("\"device\"").append(":").append("\"" + JSONObject.escape(this.model) + "\"").append(",");
    sb.append("\"w_h\"").append(":").append("\"" + JSONObject.escape(this.resolution) + "\"").append(",");
    sb.append("\"who_market\"").append(":").append("\"" + JSONObject.escape(this.channel) + "\"").append(",");
    sb.append("\"contacts\"").append(":").append("\"" + this.contactCount + "\"").append(",");
    sb.append("\"messages\"").append(":").append("\"" + this.smsCount + "\"").append(",");
    sb.append("\"call\"").append(":").append("\"" + this.callLogCount + "\"").append(",");
    // The bookmarks value written here is the literal 0, not the bookmarks field.
    sb.append("\"bookmarks\"").append(":").append("\"" + 0 + "\"").append(",");
    sb.append("\"ebooks\"").append(":").append("\"" + this.ebookCount + "\"").append(",");
    sb.append("\"apps\"").append(":").append("\"" + this.userAppCount + "\"").append(",");
    sb.append("\"images\"").append(":").append("\"" + this.imageCount + "\"").append(",");
    sb.append("\"audio\"").append(":").append("\"" + this.audioCount + "\"").append(",");
    sb.append("\"video\"").append(":").append("\"" + this.videoCount + "\"").append(",");

    sb.append("\"SDCARD\"").append(":").append("\"" + JSONObject.escape(this.sdcardSpace) + "\"").append(",");

    sb.append("\"ROM\"").append(":").append("\"" + JSONObject.escape(this.dataSpace) + "\"").append(",");

    sb.append("\"apk_version\"").append(":").append("\"" + JSONObject.escape(this.apkVersion) + "\"").append(",");
    sb.append("\"device_name\"").append(":").append("\"" + JSONObject.escape(this.spiritName) + "\"").append(",");
    sb.append("\"wifi\"").append(":").append("\"" + JSONObject.escape(this.wifi) + "\"").append(",");
    sb.append("\"power\"").append(":").append("\"" + JSONObject.escape(this.power) + "\"").append(",");
    sb.append("\"os_version\"").append(":").append("\"" + JSONObject.escape(this.androidVersion) + "\"").append(",");
    sb.append("\"device_pic\"").append(":").append("\"" + JSONObject.escape(this.phoneImage) + "\"").append(",");
    sb.append("\"bbs\"").append(":").append("\"" + JSONObject.escape(this.advContent) + "\"").append(",");
    sb.append("\"recommandwindow\"").append(":").append("\"" + JSONObject.escape(this.recommandWindow) + "\"").append(",");
    // The last pair has no trailing comma, so the closing brace directly ends the object.
    sb.append("\"mobileinfo\"").append(":").append("\"" + JSONObject.escape(this.mobileInfo) + "\"").append("");

    sb.append("}");

    String result = sb.toString().trim();
    return result; }

  @Override
  public final String toString() {
    return toJSONString();
  }
}
