// Stand-in for Okio's Source under its shrunk name.
package d;

/** An Okio source. */
public interface s extends okio.Source {
}
