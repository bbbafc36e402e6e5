/*
 * Loads appointment rows for the session's partition into an in-memory Vector of Appointment
 * objects and exposes them by index. Most load methods build a query, either through Query as a
 * PreparedStatement or as plain SQL text, and pass it to loadFromStatement or loadFromQuery. Those
 * helpers replace the list, turn each row into an Appointment through loadRecord, and hand the
 * connection back to the session under a named pool key. getItemsByHour works on whatever list is
 * already loaded, while isUserAgendaFree runs its own load and so overwrites the current list.
 */
package com.lanvinix.crm.Appointment;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class Appointments {
   private Session session;
   /**
    * Each load assigns a fresh Vector before filling it, so after a failed load the list holds
    * only the rows read before the error, never older results.
    */
   private Vector   appointments = new Vector ();
   
   public Appointments (){
   }
   public Appointments (Session session){
      this.session = session;
   }
   /**
    * Keeps the given Vector itself as the backing list rather than copying it; getItemsByHour
    * relies on this to wrap its filtered subset.
    */
   public Appointments (Session session, Vector items){
      this.session = session;
      this.appointments = items;
   }
   public int getCount (){
      return appointments.size();
   }
   
   /**
    * elementAt throws ArrayIndexOutOfBoundsException for any i outside 0 to getCount()-1.
    */
   public Appointment getItem (int i){
      return (Appointment)appointments.elementAt(i);
   }
   /**
    * Has no date bound, only partition and owner equal to the current user. The connection is
    * taken and returned under the loadActiveByDate key, so both keys must stay identical.
    */
   public int loadAllMyAppointments (){
      Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
        query.add ("PARTITION",session.getPartitionId());
        query.add ("APP_OWNER", session.getUserId());
        PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.loadActiveByDate"));
        return loadFromStatement (ps,"Appointments.loadActiveByDate");
   }
   public void loadAppointmentsByShyncronizationDate (XDate date){
      // Selects rows synced after the given date, or rows with an empty Outlook id. This method
      // does not count the rows it loads, and it prints exceptions rather than sending them to
      // session.errorLog.
      String sql = "SELECT * FROM APPOINTMENTS WHERE PARTITION=? AND (app_outlook_last_shyncronization>? or APP_OUTLOOK_ID='')";
      PreparedStatement ps = null;
      
      try {
         appointments = new Vector();
         ps = session.getConnection("Appointments.loadAppointmentsByShyncronizationDate").prepareStatement (sql);
         ps.setInt (1,session.getPartitionId());
         ps.setTimestamp (2,date.getTimestamp());
         ResultSet rs = ps.executeQuery();
         while (rs.next()){
            Appointment appointment = new Appointment (session);
            appointment.loadRecord (rs);
            appointments.addElement (appointment);
         }
         rs.close ();
         rs = null;
      } catch (Exception ex){
         ex.printStackTrace ();
      } finally {
          // Runs even when getting the connection or preparing the statement threw, in which case
          // ps is still null.
          session.returnConnection ("Appointments.loadAppointmentsByShyncronizationDate",ps );
     }

   }
   /**
    * Both values are ints appended directly into the SQL text, so only numeric content ever
    * reaches the WHERE clause.
    */
   public int loadByObjectParams (int obty, int obid){
      StringBuilder sb = new StringBuilder ();
      sb.append ("SELECT * FROM APPOINTMENTS WHERE ");
      sb.append (" PARTITION=").append (session.getPartitionIdString() );
      sb.append (" AND APP_OBJECT_TYPE=").append (Integer.toString (obty ));
      sb.append (" AND APP_OBJECT_ID=").append (Integer.toString (obid ));
      return loadFromQuery (sb.toString ());
   }
   public int loadByObject (Object obt){
      StringBuilder sb = new StringBuilder ();
      sb.append ("SELECT * FROM APPOINTMENTS WHERE ");
      sb.append (" PARTITION=").append (session.getPartitionIdString() );
      // ObjectTypes derives the type code and id from the object itself, so the caller does not
      // pass them as in loadByObjectParams.
      sb.append (" AND APP_OBJECT_TYPE=").append (Integer.toString (ObjectTypes.findObjectType (obt)));
      sb.append (" AND APP_OBJECT_ID=").append (Integer.toString (ObjectTypes.findObjectId (obt)));
      return loadFromQuery (sb.toString ());
   }
   /**
    * Uses the single pool key loadQuery for both getting and returning the connection.
    */
   private int loadFromQuery (String sql){
      int ret = 0;
      appointments = new Vector ();
      Statement stm = null;
      try {
         stm = session.getConnection("Appointments.loadQuery").createStatement ();
         ResultSet rs = stm.executeQuery (sql);
         while (rs.next ()){
            Appointment appointment = new Appointment (session);
            appointment.loadRecord (rs);
            appointments.addElement (appointment);
            // ret counts only rows actually added, so after an exception partway through it still
            // equals getCount().
            ret++;
         }
         rs.close ();
         rs = null;
      } catch (Exception ex){
         session.errorLog (ex);
      } finally {
         session.returnConnection ("Appointments.loadQuery",stm);
      }
      return ret;
   }
   /**
    * The caller must have taken ps's connection under the same pool name, because the finally
    * block returns it under that name.
    */
   private int loadFromStatement (PreparedStatement ps, String pool){
      int ret = 0;
      appointments = new Vector ();
      try {
         ResultSet rs = ps.executeQuery ();
         while (rs.next ()){
            Appointment appointment = new Appointment (session);
            appointment.loadRecord (rs);
            appointments.addElement (appointment);
            ret++;
         }
         rs.close ();
         rs = null;
      } catch (Exception ex){
         session.errorLog (ex);
      } finally {
         session.returnConnection (pool,ps);
      }
      return ret;
   }
   
   /**
    * An empty date clears the list and returns 0 without querying. Otherwise the window runs from
    * midnight to 23:59:59 of the date, inclusive; for example, 14:30 on a day becomes 00:00:00 to
    * 23:59:59 of that day. The two branches differ only in the APP_ALL_DAY value.
    */
   public int loadAppointmentsByDate (XDate date, boolean isAllDay){
      if (date.isEmptyDate ()){
         appointments = new Vector ();
         return 0;
      }
      XDate date1 = new XDate (date);
      date1.clearTime ();
      XDate date2 = new XDate(date.getYear(), date.getMonth(),date.getDay(),23,59,59);
      if (!isAllDay ){
         Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
         query.add ("APP_TYPE", Appointment.TYPE_APPOINMENT );
         query.add ("APP_START",">=" , date1);
         query.add ("APP_START","<=" , date2);
         query.add ("PARTITION",session.getPartitionId());
         query.add ("APP_ALL_DAY",false);
         query.add ("APP_OWNER", session.getUserId());
         query.add ("PARTITION",session.getPartitionId());
         query.setSortField ("APP_START");
         PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.loadAppointmentsByDate"));
         return loadFromStatement (ps,"Appointments.loadAppointmentsByDate");
      } else {
         Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
         query.add ("APP_TYPE", Appointment.TYPE_APPOINMENT );
         query.add ("APP_START",">=" , date1);
         query.add ("APP_START","<=" , date2);
         query.add ("PARTITION",session.getPartitionId());
         query.add ("APP_ALL_DAY",true);
         query.add ("APP_OWNER", session.getUserId());
         query.add ("PARTITION",session.getPartitionId());
         query.setSortField ("APP_START");
         PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.loadAppointmentsByDate"));
         return loadFromStatement (ps,"Appointments.loadAppointmentsByDate");
      }
      
   }
   /**
    * date2 is midnight of the following day, and because the comparison is <=, a follow-up
    * starting exactly at that midnight is included. Only follow-ups with APP_CLOSED false are
    * loaded.
    */
   public int loadFollowUpsByDate (XDate date){
      if (date.isEmptyDate ()){
         appointments = new Vector ();
         return 0;
      }
      XDate date1 = new XDate (date);
      date1.clearTime ();
      XDate date2 = new XDate (date1);
      date2.addDays  (1) ;
      Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
      query.add ("APP_TYPE",Appointment.TYPE_FOLLOW_UP);
      query.add ("PARTITION",session.getPartitionId());
      query.add ("APP_CLOSED",false);
      
      query.add ("APP_START",">=" , date1);
      query.add ("APP_START","<=" , date2);
      query.add ("PARTITION",session.getPartitionId());
      query.add ("APP_OWNER", session.getUserId());
      query.setSortField ("APP_START");
      PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.loadFollowUpsByDate"));
      return loadFromStatement (ps,"Appointments.loadFollowUpsByDate");
   }
   /**
    * Loads every open follow-up of the current user starting before the end of today, which covers
    * both overdue and today's items. It reuses the loadFollowUpsByDate pool key.
    */
   public int loadStandingFolowups (){
      XDate date1 = new XDate ();
      date1.moveToEndOfTheDay ();
      Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
      query.add ("APP_TYPE",Appointment.TYPE_FOLLOW_UP);
      query.add ("PARTITION",session.getPartitionId());
      query.add ("APP_CLOSED",false);
      query.add ("APP_START","<" , date1);
      query.add ("PARTITION",session.getPartitionId());
      query.add ("APP_OWNER", session.getUserId());
      query.setSortField ("APP_START");
      PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.loadFollowUpsByDate"));
      return loadFromStatement (ps,"Appointments.loadFollowUpsByDate");
   }
   
   /**
    * Filters the list already in memory and does not query; the returned object shares the same
    * Appointment instances.
    */
   public Appointments getItemsByHour (int hour){
      Vector vect = new Vector ();
      for (int i=0; i<getCount(); i++){
         if (getItem (i).getStart ().getHour() == hour )
            vect.addElement (getItem (i));
      }
      return new Appointments (session,vect);
   }
   /**
    * Has a lower bound only: every appointment of any type from midnight of the date onward.
    */
   public int loadActiveByDate (XDate date){
      if (date.isEmptyDate ()){
         appointments = new Vector ();
         return 0;
      }
      XDate date1 = new XDate (date);
      date1.clearTime ();
      Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
      query.add ("APP_START",">=" , date1);
      query.add ("PARTITION",session.getPartitionId());
      query.add ("APP_OWNER",session.getUserId());
      query.setSortField ("APP_START");
      PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.loadActiveByDate"));
      return loadFromStatement (ps,"Appointments.loadActiveByDate");
   }
   /**
    * Two intervals overlap when an existing entry starts at or before end and ends after start.
    * For example, an existing 10:00–11:00 entry against a request for 11:00–12:00 gives
    * 10:00<=12:00 but 11:00>11:00 is false, so the time counts as free. All-day entries are
    * ignored. The conflicting rows replace this object's list, and if the load fails before any
    * row is read, the count is 0 and the method returns true.
    */
   public boolean isUserAgendaFree (BusinessPartner businessPartner,XDate start, XDate end){
      Query query = new Query (session, "SELECT * FROM APPOINTMENTS");
        query.add ("APP_START","<=" , end);
        query.add ("APP_END",">" , start);
        query.add ("PARTITION",session.getPartitionId());
        query.add ("APP_OWNER", businessPartner.getUser().getId());
        query.add ("APP_ALL_DAY", false);
        query.setSortField ("APP_START");
        PreparedStatement ps = query.getPreparedStatement (session.getConnection("Appointments.isUserAgendaFree"));
        int count = loadFromStatement (ps,"Appointments.isUserAgendaFree");
        if (count == 0 )
           return true;
        return false;
   }
}
