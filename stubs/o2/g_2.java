// Stand-in for the media library's consumer interface (accepts one value).
package o2;

public interface g_2<T> {

    void accept(T value);
}
