/*
 * Turns a single symbol into a spoken name. describeSymbol trims surrounding whitespace and, when
 * exactly one character is left, looks up its code in symbolIds and returns the string resource it
 * maps to. Longer text comes back trimmed but otherwise unchanged, and a character with no entry
 * comes back as itself. The table is filled once in the static initializer.
 */
package app.dallator;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;


public abstract class SymbolDescriber {
  // Character code to the string resource that names the character
  public static final SparseIntArray symbolIds = new SparseIntArray();

  static {
    // Keys are character codes and values are fixed resource ids, which must match the generated
    // resources of this build. Putting a key again replaces its value, and SparseIntArray keeps
    // its keys sorted, so the order of these calls does not matter.
    symbolIds.put(38, 2131755864);
    symbolIds.put(60, 2131755865);
    symbolIds.put(62, 2131755866);
    symbolIds.put(39, 2131755867);
    symbolIds.put(42, 2131755869);
    symbolIds.put(64, 2131755870);
    symbolIds.put(92, 2131755871);
    symbolIds.put(8226, 2131755882);
    symbolIds.put(94, 2131755884);
    symbolIds.put(162, 2131755886);
    symbolIds.put(58, 2131755889);
    symbolIds.put(44, 2131755890);
    symbolIds.put(169, 2131755891);
    symbolIds.put(123, 2131755892);
    symbolIds.put(125, 2131755893);
    symbolIds.put(176, 2131755897);
    symbolIds.put(247, 2131755898);
    symbolIds.put(36, 2131755899);
    symbolIds.put(8230, 2131755902);
    symbolIds.put(8212, 2131755903);
    symbolIds.put(8211, 2131755904);
    symbolIds.put(8364, 2131755906);
    symbolIds.put(33, 2131755907);
    symbolIds.put(96, 2131755929);
    symbolIds.put(45, 2131755931);
    symbolIds.put(8222, 2131755945);
    symbolIds.put(215, 2131755951);
    symbolIds.put(10, 2131755952);
    symbolIds.put(182, 2131755955);
    symbolIds.put(40, 2131755956);
    symbolIds.put(41, 2131755957);
    symbolIds.put(37, 2131755958);
    symbolIds.put(46, 2131755959);
    symbolIds.put(960, 2131755960);
    symbolIds.put(35, 2131755963);
    symbolIds.put(163, 2131755964);
    symbolIds.put(63, 2131755966);
    symbolIds.put(34, 2131755967);
    symbolIds.put(174, 2131755969);
    symbolIds.put(59, 2131755978);
    symbolIds.put(47, 2131755980);
    symbolIds.put(32, 2131755982);
    symbolIds.put(91, 2131755983);
    symbolIds.put(93, 2131755984);
    symbolIds.put(8730, 2131755985);
    symbolIds.put(8482, 2131755988);
    symbolIds.put(95, 2131755989);
    symbolIds.put(124, 2131755991);
    symbolIds.put(165, 2131756007);
    symbolIds.put(172, 2131755954);
    symbolIds.put(166, 2131755881);
    symbolIds.put(181, 2131755949);
    symbolIds.put(8776, 2131755863);
    symbolIds.put(8800, 2131755953);
    symbolIds.put(164, 2131755894);
    symbolIds.put(167, 2131755977);
    symbolIds.put(8593, 2131755990);
    symbolIds.put(8592, 2131755943);
    symbolIds.put(8377, 2131755976);
    symbolIds.put(9829, 2131755874);
    symbolIds.put(126, 2131755987);
    symbolIds.put(61, 2131755905);
    // Keys run up to 65510, all within the char range, so every entry can be matched by the single
    // char that describeSymbol looks up.
    symbolIds.put(65510, 2131756005);
    symbolIds.put(8251, 2131755968);
    symbolIds.put(9734, 2131756003);
    symbolIds.put(9733, 2131755877);
    symbolIds.put(9825, 2131755996);
    symbolIds.put(9675, 2131755992);
    symbolIds.put(9679, 2131755873);
    symbolIds.put(8857, 2131755981);
    symbolIds.put(9678, 2131755883);
    symbolIds.put(9831, 2131755993);
    symbolIds.put(9828, 2131756001);
    symbolIds.put(9756, 2131755997);
    symbolIds.put(9758, 2131755999);
    symbolIds.put(9680, 2131755887);
    symbolIds.put(9681, 2131755888);
    symbolIds.put(9633, 2131756002);
    symbolIds.put(9632, 2131755876);
    symbolIds.put(9651, 2131756004);
    symbolIds.put(9661, 2131755995);
    symbolIds.put(9665, 2131755998);
    symbolIds.put(9655, 2131756000);
    symbolIds.put(9671, 2131755994);
    symbolIds.put(9833, 2131755965);
    symbolIds.put(9834, 2131755901);
    symbolIds.put(9836, 2131755872);
    symbolIds.put(9792, 2131755911);
    symbolIds.put(9794, 2131755946);
    symbolIds.put(12304, 2131755939);
    symbolIds.put(12305, 2131755971);
    symbolIds.put(12300, 2131755940);
    symbolIds.put(12301, 2131755972);
    symbolIds.put(8594, 2131755975);
    symbolIds.put(8595, 2131755900);
    symbolIds.put(177, 2131755961);
    symbolIds.put(8467, 2131755944);
    symbolIds.put(8451, 2131755885);
    symbolIds.put(8457, 2131755908);
    symbolIds.put(162, 2131755886);
    symbolIds.put(8786, 2131755868);
    symbolIds.put(8747, 2131755933);
    symbolIds.put(10216, 2131755947);
    symbolIds.put(10217, 2131755948);
    symbolIds.put(12306, 2131755962);
    symbolIds.put(9650, 2131755880);
    symbolIds.put(9660, 2131755879);
    symbolIds.put(9670, 2131755878);
    symbolIds.put(65381, 2131755930);
    symbolIds.put(9642, 2131755875);
    symbolIds.put(12298, 2131755938);
    symbolIds.put(12299, 2131755970);
    symbolIds.put(161, 2131755934);
    symbolIds.put(191, 2131755935);
    symbolIds.put(8361, 2131756006);
    symbolIds.put(65292, 2131755916);
    symbolIds.put(65281, 2131755917);
    symbolIds.put(12290, 2131755919);
    symbolIds.put(65311, 2131755923);
    symbolIds.put(183, 2131755950);
    symbolIds.put(8221, 2131755973);
    symbolIds.put(12289, 2131755932);
    symbolIds.put(65306, 2131755915);
    symbolIds.put(65307, 2131755926);
    symbolIds.put(65286, 2131755912);
    symbolIds.put(65342, 2131755914);
    symbolIds.put(65374, 2131755927);
    symbolIds.put(8220, 2131755941);
    symbolIds.put(65288, 2131755921);
    symbolIds.put(65289, 2131755925);
    symbolIds.put(65290, 2131755913);
    symbolIds.put(65343, 2131755928);
    symbolIds.put(8217, 2131755974);
    symbolIds.put(65371, 2131755920);
    symbolIds.put(65373, 2131755924);
    symbolIds.put(65308, 2131755922);
    symbolIds.put(65310, 2131755918);
    symbolIds.put(8216, 2131755942);
    symbolIds.put(1614, 2131755909);
    symbolIds.put(1616, 2131755936);
    symbolIds.put(1615, 2131755895);
    symbolIds.put(1611, 2131755910);
    symbolIds.put(1613, 2131755937);
    symbolIds.put(1612, 2131755896);
    symbolIds.put(1617, 2131755979);
    symbolIds.put(1618, 2131755986);
  }

  public static String describeSymbol(Context context, String symbol) {
    // Null and empty input are returned as given; TextUtils.isEmpty covers both.
    if (TextUtils.isEmpty(symbol)) return symbol;
    // A lone space is returned before trimming, which would otherwise reduce it to an empty
    // string.
    if (symbol.equals(" ")) return symbol;
    int start = 0;
    int end = symbol.length() - 1;
    // Both loops trim by Character.isWhitespace, and the second stops at start, so all-whitespace
    // input ends with end below start. Example: two tabs leave start at 2 and end at 1, and the
    // substring is empty.
    while (start <= end && Character.isWhitespace(symbol.charAt(start))) {
      start++;
    }
    while (end > start && Character.isWhitespace(symbol.charAt(end))) {
      end--;
    }
    // Example: two spaces, x and a space give start 2 and end 2, leaving the one-character string
    // x, which is then looked up.
    String trimmed = symbol.substring(start, end + 1);
    // Anything other than one character, including an empty result, is returned trimmed with no
    // lookup.
    if (trimmed.length() != 1) return trimmed;
    char ch = trimmed.charAt(0);
    // The char widens to its int code. SparseIntArray.get returns 0 for a missing key, and 0 is
    // not a valid resource id, so 0 means the character has no name.
    int resId = symbolIds.get(ch);
    if (resId != 0) return context.getString(resId);
    // An unmapped single character comes back as itself, without the surrounding whitespace.
    return Character.toString(ch);
  }
}
