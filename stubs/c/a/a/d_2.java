// Stand-in for the mail sender library's (c.a.a, not served here) connection security setting.
package c.a.a;

public enum d_2 {
    PLAIN, SSL, TLS
}
