package K.y;

/**
 * An incremental step: each call does what it can and tells whether the step is finished.
 */
public interface WY {
    /**
     * True means the step is done; false means call it again on a later round.
     */
    boolean K();
}
