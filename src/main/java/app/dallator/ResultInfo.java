/*
 * Holder for a result's code and texts. The two-argument constructor stores summary as both
 * summary and text, and toString prints heading and text on two lines.
 */
package app.dallator;

public final class ResultInfo {
  public int code;

  public String heading;
  public String text;
  public String summary;
  public String extra;

  public ResultInfo(String heading, String summary) {
    this.heading = heading;
    this.summary = summary;
    this.text = summary;
  }

  @Override
  public final String toString() {
    return heading + "\n" + text;
  }

  public ResultInfo() {
  }
}
