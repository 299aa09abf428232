package K.y;

/**
 * Marks the constructors that only this package calls.
 */
final class wn {
    /**
     * Being private, the constructor lets no code outside this class make an instance.
     */
    private wn() {
    }
}
