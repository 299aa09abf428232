// Stand-in for the graph library's node: holds the data it was created with.
package K.t;

public class D {
    private final Object data;

    D(Object data) {
        this.data = data;
    }

    public Object f_4() {
        return this.data;
    }

    @Override
    public String toString() {
        return String.valueOf(this.data);
    }
}
