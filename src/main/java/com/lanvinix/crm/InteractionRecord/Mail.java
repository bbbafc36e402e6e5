/*
 * Specialises InteractionRecord for e-mail. Both constructors make sure a new object has channel
 * MAIL, and save() attaches a fresh workflow item to a new mail before storing it. send() passes
 * the stored addresses, subject and body to JavaMail with the user's SMTP settings, then marks the
 * mail sent and saves it.
 */
package com.lanvinix.crm.InteractionRecord;

import com.javamail.JavaMail;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.session.MailConfiguration;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.XDate;

/**
 * An e-mail: an interaction record of the channel MAIL. A new one is put in the hands of the
 * session's user (a workflow item) when first saved; send() sends it through the SMTP server of
 * the partition's mail configuration.
 */
public class Mail extends InteractionRecord {

    /**
     * Kept here too because the parent's session field is private.
     */
    private Session session;

    public Mail(Session session) {
        super(session);
        this.session = session;
        this.channelId = MAIL;
    }

    /**
     * The e-mail with that id; a new one when there is none.
     */
    public Mail(Session session, int id) {
        super(session, id);
        this.session = session;
        // A loaded record keeps its stored channel; only a new one is set to MAIL.
        if (isNew()) {
            this.channelId = MAIL;
        }
    }

    @Override
    public boolean save() {
        // If the workflow item cannot be saved, the id stays 0 and the mail is still stored
        // without one.
        if (isNew() && this.workFlowItemId == 0) {
            WorkFlowItem item = new WorkFlowItem(this.session);
            if (item.save()) {
                this.workFlowItemId = item.getId();
            }
        }
        return super.save();
    }

    /**
     * Sends it as HTML (asking for a read receipt when requested), then stores it as sent now.
     * False, with the reason in getLastError, when the configuration is not usable or the server
     * does not take it.
     */
    public boolean send() {
        MailConfiguration configuration = this.session.getUser().getMailCongifuration();
        // A null result means the configuration is usable, and it also clears any error left from
        // an earlier call.
        this.lastError = configuration.chkConfiguration();
        if (this.lastError != null) {
            return false;
        }
        JavaMail mail = new JavaMail();
        mail.setSMTPHost(configuration.getOutgoingServer());
        mail.setSMTPPort(configuration.getOutgoingServerPort());
        mail.setUseAuthentication(configuration.isAuthenticationRequired());
        mail.setUser(configuration.getOutgoingServerUser());
        mail.setPassword(configuration.getOutgoingServerPassword());
        mail.setDebug(configuration.isDebug());
        mail.setFrom(getFrom());
        mail.setTO(getTo());
        mail.setCC(getCc());
        mail.setBCC(getBcc());
        mail.setSubject(getSumary());
        mail.setBody(getBody());
        mail.setContentTypeHTML();
        mail.setReadReceipt(isRequestReadReceipt());
        try {
            mail.send();
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new Error(Error.MAIL_ERROR_SENDING_EMAIL, e.toString());
            return false;
        }
        // Marked sent only after JavaMail returns without error. The result is that of save(), so
        // false here can mean the message went out but was not stored.
        this.sent = true;
        this.sentDate = new XDate();
        return save();
    }
}
