package com.galvedex.admin.jobs;

import com.galvedex.admin.jobs.exception.PortalJobExecutionException;

/**
 * A unit of work processed by a portal job.
 */
public interface JobItem<T> {
  /**
   * Process job item.
   * 
   * @return the item
   * @throws PortalJobExecutionException
   *           portal job exception
   */
  public Object process() throws PortalJobExecutionException;
}
