// Stand-in for the mail sender library's (c.a.a, not served here) result callback.
package c.a.a;

public abstract class c_2 {
    /** Called when the mail was handed on. */
    public abstract void b();

    /** Called with the reason when it could not be. */
    public abstract void c(String error);

    /** Time-out in milliseconds. */
    public abstract long a();
}
