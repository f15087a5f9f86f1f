/* Stand-in for Android Architecture Components lifecycle 1.1.1 (served by Google's Maven only): the types that the support
   Fragment classes linked by Glide 3 name, so that they load. The SDK calls none of their members. */
package android.arch.lifecycle;

/**
 * Has no members here; the library's LiveData offers observe, getValue and more.
 */
public abstract class LiveData<T> {
}
