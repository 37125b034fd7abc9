// Stand-in for the outside SDK's state (minified name rb.h_2); no registry serves it.
package rb;

public enum h_2 {
    ENABLED
}
