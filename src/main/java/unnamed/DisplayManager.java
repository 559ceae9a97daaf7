package unnamed;

/**
 * Second name of TextUtil; both names share the same static state.
 */
public class DisplayManager extends TextUtil {
}
