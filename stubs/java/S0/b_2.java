package S0;

/** Stand-in for the Play services API options marker (not served). */
public interface b_2 {
}
