/*
 * Represents one row of DOCUMENT_VERSIONS: a version.subversion.review number, the document it
 * belongs to and the attachment that holds its content. An id of 0 marks a version not yet stored.
 * save() therefore inserts through create() or updates by id within the session's partition. The
 * increment methods change the number only in memory, so save() must follow for the change to
 * persist. delete() removes the attachment first and then the row. getDownloadURL packs the ids
 * into a hex-encoded query parameter.
 */
package com.lanvinix.crm.Document;

import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Version {

  /**
   * 0 means unsaved. isNew() and save() choose between INSERT and UPDATE on this value.
   */
  private int id;
  private int documentId;
  private int version;
  private int subVersion;
  private int review;
  private int attachmentId;
  /**
   * create() and save() reset this to null on success and set a GENERAL_SQL_ERROR error holding
   * the exception text on failure. delete() resets it to null, and load() never touches it.
   */
  private com.lanvinix.util.Error lastError;
  private Session session;

  /**
   * Every constructor starts the number at 1.0.0 with no document or attachment.
   */
  public Version(Session ses) {
    id = 0;
    documentId = 0;
    version = 1;
    subVersion = 0;
    review = 0;
    attachmentId = 0;
    lastError = null;
    session = null;
    session = ses;
  }

  /**
   * Ties the new, still unsaved version to the given document and takes over its session.
   */
  public Version(Document d) {
    id = 0;
    documentId = 0;
    version = 1;
    subVersion = 0;
    review = 0;
    attachmentId = 0;
    lastError = null;
    session = null;
    session = d.getSession();
    documentId = d.getId();
  }

  /**
   * Sets id before loading. If no row matches, the other fields keep their defaults, but id stays
   * idx, so isNew() reports false.
   */
  public Version(Session s, int idx) {
    id = 0;
    documentId = 0;
    version = 1;
    subVersion = 0;
    review = 0;
    attachmentId = 0;
    lastError = null;
    session = null;
    session = s;
    id = idx;
    load();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getDocumentId() {
    return documentId;
  }

  public void setDocumentId(int documentId) {
    this.documentId = documentId;
  }

  /**
   * Builds a new Document from the stored id on every call, without caching it.
   */
  public Document getDocument() {
    return new Document(session, documentId);
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getSubVersion() {
    return subVersion;
  }

  public void setSubVersion(int subVersion) {
    this.subVersion = subVersion;
  }

  public int getReview() {
    return review;
  }

  public void setReview(int review) {
    this.review = review;
  }

  public int getAttachmentId() {
    return attachmentId;
  }

  public void setAttachmentId(int attachmentId) {
    this.attachmentId = attachmentId;
  }

  /**
   * Builds a new Attachment on every call, with attachmentId 0 as well.
   */
  public Attachment getAttachment() {
    return new Attachment(session, attachmentId);
  }

  public com.lanvinix.util.Error getLastError() {
    return lastError;
  }

  public void setLastError(com.lanvinix.util.Error lastError) {
    this.lastError = lastError;
  }

  public Session getSession() {
    return session;
  }

  public void setSession(Session session) {
    this.session = session;
  }

  public boolean isNew() {
    if (id == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Bumps only the last part, for example 2.3.4 becomes 2.3.5.
   */
  public void incrementReview() {
    review++;
  }

  /**
   * Resets review because a new subversion starts a fresh review count, for example 2.3.4 becomes
   * 2.4.0.
   */
  public void incrementSubVersion() {
    review = 0;
    subVersion++;
  }

  /**
   * Resets both lower parts, for example 2.3.4 becomes 3.0.0.
   */
  public void incrementVersion() {
    review = 0;
    subVersion = 0;
    version++;
  }

  /**
   * Reads the row for the current id in the session's partition and copies it in through
   * loadRecord when it exists. Exceptions are only logged.
   */
  private boolean load() {
    if (session.getParameters().debugSQL()) {
      System.out.println("Version.load()");
    }
    try {
      String query = "SELECT * FROM DOCUMENT_VERSIONS WHERE PARTITION=";
      query = query + session.getPartitionIdString();
      query = query + " AND DOV_ID = " + Integer.toString(id);
      Connection con = session.getConnection("Version.load");
      Statement st = con.createStatement();
      ResultSet rs = st.executeQuery(query);
      if (rs.next()) {
        loadRecord(rs);
      }
      rs.close();
      session.returnConnection("Version.load", st);
    } catch (Exception e) {
      session.errorLog(e);
    }
    return false;
  }

  /**
   * Expects rs to be positioned on a DOCUMENT_VERSIONS row. The id is overwritten too, so the
   * object takes on the row's identity.
   */
  public void loadRecord(ResultSet rs) {
    Record record = new Record(rs);
    id = record.getInt("DOV_ID");
    documentId = record.getInt("DOV_DOCUMENT");
    version = record.getInt("DOV_VERSION");
    subVersion = record.getInt("DOV_SUBVERSION");
    review = record.getInt("DOV_REVIEW");
    attachmentId = record.getInt("DOV_ATTACHMENT");
  }

  private boolean create() {
    if (session.getParameters().debugSQL()) {
      System.out.println("Version.create()");
    }
    PreparedStatement pst = null;
    try {
      // The partition comes from the session, not from a field, so every version is stored in the
      // caller's partition.
      String s = "INSERT INTO DOCUMENT_VERSIONS (PARTITION,DOV_DOCUMENT,DOV_VERSION,DOV_SUBVERSION,DOV_REVIEW,DOV_ATTACHMENT ) VALUES (?,?,?,?,?,?)";
      Connection con = session.getConnection("Documemt.create");
      // getGeneratedKeys below needs Statement.RETURN_GENERATED_KEYS.
      pst = con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
      pst.setInt(1, session.getPartitionId());
      pst.setInt(2, getDocumentId());
      pst.setInt(3, getVersion());
      pst.setInt(4, getSubVersion());
      pst.setInt(5, getReview());
      pst.setInt(6, getAttachmentId());
      pst.executeUpdate();
      ResultSet rs;
      // If a key row comes back, its DOV_ID becomes the id, and isNew() turns false, so the next
      // save() updates instead of inserting again.
      if ((rs = pst.getGeneratedKeys()) != null && rs.next()) {
        id = Tools.getGeneratedKey(rs, "DOV_ID");
      }
      rs.close();
      lastError = null;
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
      return false;
    } finally {
      session.returnConnection("Version.create", pst);
    }
  }

  /**
   * Returns true as soon as the UPDATE runs without an exception, even if no row matched the id
   * and partition.
   */
  public boolean save() {
    int ok = 0;

    if (isNew()) {
      return create();
    }
    if (session.getParameters().debugSQL()) {
      System.out.println("Version.save()");
    }
    PreparedStatement pst = null;
    try {
      String s = "UPDATE DOCUMENT_VERSIONS SET DOV_DOCUMENT=?,DOV_VERSION=?,DOV_SUBVERSION=?,DOV_REVIEW=?,DOV_ATTACHMENT=?  WHERE DOV_ID=? AND PARTITION=?";
      Connection con = session.getConnection("Documemt.create");
      pst = con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
      pst.setInt(1, getDocumentId());
      pst.setInt(2, getVersion());
      pst.setInt(3, getSubVersion());
      pst.setInt(4, getReview());
      pst.setInt(5, getAttachmentId());
      pst.setInt(6, getId());
      pst.setInt(7, session.getPartitionId());
      pst.executeUpdate();
      ok = 1;
      lastError = null;
    } catch (Exception e) {
      session.errorLog(e);
      ok = 0;
      lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
    } finally {
      session.returnConnection("Version.create", pst);
    }
    return ok == 1;
  }

  /**
   * Deletes the linked attachment before the row. It returns true whatever the DELETE did, because
   * the result of Tools.executeQuery is not checked.
   */
  public boolean delete() {
    if (session.getParameters().debugSQL()) {
      System.out.println("Version.delete()");
    }
    lastError = null;
    Attachment attachment = getAttachment();
    attachment.delete();
    String query = "DELETE FROM DOCUMENT_VERSIONS WHERE PARTITION=";
    query += session.getPartitionIdString();
    query += " AND DOV_ID=";
    query += Integer.toString(id);
    Tools.executeQuery(session, query);
    return true;
  }

  /**
   * Joins the three parts with dots, for example version 2, subversion 3 and review 1 give
   * "2.3.1".
   */
  public String getVersionString() {
    String s;
    s = Integer.toString(version);
    s = s + ".";
    s = s + Integer.toString(subVersion);
    s = s + ".";
    s = s + Integer.toString(review);
    return s;
  }

  /**
   * Joins the partition id, the owning document's user id, the document id and the attachment id
   * with semicolons, for example "1;5;12;30". It then hex-encodes the result with
   * Tools.stringToHexString. Each call loads the Document again to get its user id.
   */
  public String getDownloadURL() {
    String d = Integer.toString(session.getPartitionId()) + ";"
      + Integer.toString(getDocument().getUserId()) + ";"
      + Integer.toString(getDocumentId()) + ";"
      + Integer.toString(getAttachmentId());
    return "dd?doc=" + Tools.stringToHexString(d);
  }
}
