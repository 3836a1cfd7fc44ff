package mapping;

/** Stand-in for a library two-string mapping callback (not served). */
public interface StringMapper {
    String map(String a, String b);
}
