/*
 * Creates a tenant in a fixed order: the partition row, its cross references, switching the
 * session to it, the root user, the company's name on the base business partner and its saved
 * parameters, then a log-in. Each step relies on the ones before it.
 */
package com.lanvinix.site.beans.web;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.User.User;
import com.lanvinix.dao.Partition;
import com.lanvinix.session.Application;
import com.lanvinix.session.Parameters;
import com.lanvinix.session.Session;

/**
 * The administration of the partitions (tenants): builds the partition of a new company for the
 * sign-up servlets of site/cloud.
 */
public class AdministrationController {

    private Application application;
    private Session session;

    public AdministrationController(Application application, Session session) {
        this.application = application;
        this.session = session;
    }

    /**
     * A new partition of that name with the master cross references, its parameters, its company
     * (the partition's own organization, named company) and its first user, who has every right.
     * The session is left on the new partition, logged in as that user. False when the partition
     * or the user cannot be made.
     */
    public boolean buildPartition(String partitionName, String company, String login, String password, String firstName,
            String lastName, String email) {
        Partition partition = new Partition(this.session);
        int partitionId = partition.generatePartition(partitionName);
        // 0 means no partition was made, and nothing else is attempted.
        if (partitionId == 0) {
            return false;
        }
        partition.generateXRefs(partitionId);
        // Everything that follows goes through the session, so the session is switched to the new
        // partition before the user, the parameters and the company are created.
        this.session.setPartitionId(partitionId);
        if (!new User(this.session).createRoot(login, password, firstName, lastName, email)) {
            // When the root user cannot be made, the partition and its cross references already
            // exist and stay, and the session remains on the new partition.
            return false;
        }
        Parameters parameters = this.session.getParameters();
        BusinessPartner myCompany = parameters.getBaseBusinessPartner(0);
        myCompany.getOrganizationsData().setName1(company);
        // The company is saved before the parameters.
        myCompany.save();
        parameters.save();
        // The result is the log-in's own, so true means the new user could log in with that
        // password on the named partition.
        return this.session.logIn(login, password, partitionName);
    }
}
