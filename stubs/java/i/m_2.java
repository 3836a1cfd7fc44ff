package i;

/** Stand-in for a minified androidx appcompat internal (not served): the menu builder type; no member is used. */
public class m_2 {
}
