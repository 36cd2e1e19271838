/*
 * Saves, merges and deletes JobStatus rows. It also counts the RUNNING rows of a job name to tell
 * whether another run of that job is in progress.
 */
package com.galvedex.service;

import com.galvedex.model.JobStatus;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class JobManagementService {

    @Autowired
    private SessionFactory sessionFactory;

    public JobStatus createJobStatus(JobStatus status) {
        // save makes the passed instance persistent and gives it its id, so the returned object is
        // the argument itself.
        sessionFactory.getCurrentSession().save(status);
        return status;
    }

    public JobStatus save(JobStatus status) {
        // merge returns a managed copy, so callers must keep using the returned object rather than
        // the argument.
        return (JobStatus) sessionFactory.getCurrentSession().merge(status);
    }

    public JobStatus save(JobStatus status, boolean unused) {
        return save(status);
    }

    public void deleteJobStatus(JobStatus status) {
        sessionFactory.getCurrentSession().delete(status);
    }

    public boolean runningJobAlreadyExist(String jobName) {
        // Passing 0 as the excluded id makes every RUNNING row with that name count, unless one
        // has id 0.
        return running(jobName, 0L);
    }

    public boolean isSameInstanceOfJobRunning(JobStatus status) {
        // Leaves out the status's own row, so only another RUNNING row of the same job makes this
        // true. A null id makes the SQL comparison unknown, so no row counts and the result is
        // false.
        return running(status.getJobName(), status.getId());
    }

    private boolean running(String jobName, Long exceptId) {
        // The state column is compared with the enum's string form, and the count is read through
        // Number before it is compared with zero.
        return ((Number) sessionFactory.getCurrentSession()
                .createQuery("select count(*) from JobStatus where jobName = :n and state = :s and id <> :i")
                .setParameter("n", jobName).setParameter("s", JobStatus.JobState.RUNNING.toString())
                .setParameter("i", exceptId).uniqueResult()).longValue() > 0;
    }
}
