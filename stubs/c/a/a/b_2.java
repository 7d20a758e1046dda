// Stand-in for the mail sender library (c.a.a, not served here): an SMTP mail with an attachment.
// It sends nothing over the network: send (u) writes the mail it would send, attachment included,
// to a file in the temporary folder (outbox()), where it can be read, then reports to the callback.
package c.a.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class b_2 {
    private String host, user, password, port, to, from, subject, body, attachment;
    private d_2 security;
    private c_2 callback;

    public void y(String host) { this.host = host; }
    public void A(String user) { this.user = user; }
    public void z(String password) { this.password = password; }
    public void w(String port) { this.port = port; }
    public void E(d_2 security) { this.security = security; }
    public void D(String to) { this.to = to; }
    public void g(String from) { this.from = from; }
    public void C(String subject) { this.subject = subject; }
    public void f(String body) { this.body = body; }
    public void e(String attachmentPath) { this.attachment = attachmentPath; }
    public void v(c_2 callback) { this.callback = callback; }

    /** Where u() writes the mails it would have sent. */
    public static File outbox() {
        return new File(System.getProperty("java.io.tmpdir"), "mail-outbox.txt");
    }

    /** Sends the mail: here, writes it to the outbox. */
    public void u() {
        try (FileWriter out = new FileWriter(outbox(), true)) {
            out.write("Server: " + host + ":" + port + " (" + security + ") as " + user + "\n"
                    + "From: " + from + "\nTo: " + to + "\nSubject: " + subject + "\n\n" + body + "\n");
            if (attachment != null) {
                File file = new File(attachment);
                out.write("Attachment " + file.getName() + ":\n"
                        + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) + "\n");
            }
            out.write("----\n");
        } catch (IOException e) {
            if (callback != null) callback.c(e.getMessage());
            return;
        }
        if (callback != null) callback.b();
    }
}
