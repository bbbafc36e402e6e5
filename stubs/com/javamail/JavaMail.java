package com.javamail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * STAND-IN for the outside mail library com.javamail.JavaMail, which no registry serves: only the
 * members that the project calls, handing the sending to javax.mail (com.sun.mail:javax.mail).
 * The system properties lanvinix.smtp.host and lanvinix.smtp.port, when set, take the place of the
 * SMTP host and port that the caller names (so a run or a test sends to a server on this machine).
 */
public class JavaMail {

    private String from = "";
    private String replyTo = "";
    private String to = "";
    private String bcc = "";
    private String cc = "";
    private boolean readReceipt = false;
    private String subject = "";
    private String body = "";
    private boolean html = false;
    private String smtpHost = "";
    private int smtpPort = 25;
    private boolean useAuthentication = false;
    private String user = "";
    private String password = "";
    private boolean debug = false;

    public void setFrom(String from) { this.from = from; }
    public void setReplyTo(String replyTo) { this.replyTo = replyTo; }
    /** Addresses joined by "," or ";". */
    public void setTO(String to) { this.to = to; }
    public void setBCC(String bcc) { this.bcc = bcc; }
    public void setCC(String cc) { this.cc = cc; }
    /** Asks the recipients' programs to tell the sender (from) when it is read. */
    public void setReadReceipt(boolean readReceipt) { this.readReceipt = readReceipt; }
    public void setSubject(String subject) { this.subject = subject; }
    public void setBody(String body) { this.body = body; }
    public void setContentTypeHTML() { this.html = true; }
    public void setSMTPHost(String smtpHost) { this.smtpHost = smtpHost; }
    public void setSMTPPort(int smtpPort) { this.smtpPort = smtpPort; }
    public void setUseAuthentication(boolean useAuthentication) { this.useAuthentication = useAuthentication; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setDebug(boolean debug) { this.debug = debug; }

    /**
     * Sends the message over SMTP (STARTTLS when the server offers it); throws when it cannot.
     */
    public void send() throws MessagingException {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", System.getProperty("lanvinix.smtp.host", this.smtpHost));
        properties.put("mail.smtp.port", System.getProperty("lanvinix.smtp.port", Integer.toString(this.smtpPort)));
        properties.put("mail.smtp.auth", Boolean.toString(this.useAuthentication));
        properties.put("mail.smtp.starttls.enable", "true");
        Session session = Session.getInstance(properties);
        session.setDebug(this.debug);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(this.from));
        if (!this.replyTo.isEmpty()) {
            message.setReplyTo(InternetAddress.parse(this.replyTo));
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(this.to.replace(';', ',')));
        if (!this.cc.isEmpty()) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(this.cc.replace(';', ',')));
        }
        if (this.readReceipt) {
            message.setHeader("Disposition-Notification-To", this.from);
        }
        if (!this.bcc.isEmpty()) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(this.bcc.replace(';', ',')));
        }
        message.setSubject(this.subject, "UTF-8");
        if (this.html) {
            message.setContent(this.body, "text/html; charset=UTF-8");
        } else {
            message.setText(this.body, "UTF-8");
        }
        if (this.useAuthentication) {
            Transport.send(message, this.user, this.password);
        } else {
            Transport.send(message);
        }
    }
}
