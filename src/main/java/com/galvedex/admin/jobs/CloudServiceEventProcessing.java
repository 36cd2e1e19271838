/*
 * Polls each cloud-type service instance's event collector for events newer than the instance's
 * stored marker, stores the ones that name a user as portal events, and sends a notification
 * object to a JMS queue for each stored event that is not informational. Each run creates a
 * job-status record first, and stops early when another instance of this same job is already
 * running. Instances not already flagged as locked are flagged, then paged through until a page
 * comes back empty, and the marker reached is written back with up to three attempts. Polling
 * failures are collected as a partial error, any other failure marks the run errored, and the
 * finally block deletes a status that ends COMPLETED and saves any other.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.platform.admin.service.ConnectorConfigurationManager;
import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;
import com.pelvaro.cpbm.platform.model.EventData;
import com.pelvaro.cpbm.platform.model.EventResultSet;
import com.pelvaro.cpbm.platform.spi.CloudConnector;
import com.pelvaro.cpbm.platform.spi.EventCollector;
import com.galvedex.event.CloudServiceEvent;
import com.galvedex.internal.service.EventService;
import com.galvedex.model.Event;
import com.galvedex.model.JobStatus;
import com.galvedex.model.ServiceInstance;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.exceptions.UsageException;
import com.galvedex.utils.JSONUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.exception.DataException;
import org.quartz.JobExecutionContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Collaborators are injected through setters, and processCloudServiceEvents uses every one of
 * them, so all must be set before run is called.
 */
@Component
public class CloudServiceEventProcessing extends AbstractPortalJob {
    private Logger logger = Logger.getLogger(CloudServiceEventProcessing.class);
    
    private JmsTemplate jmsTemplate;
    /**
     * Queue name used by jmsTemplate.convertAndSend for every non-informational event.
     */
    private final String destination = "galvedex.notification.queue";
    private EventService eventService;
    private ConnectorManagementService connectorManagementService;
    private ConnectorConfigurationManager connectorConfigurationManagerService;
    
    private JobManagementService jobManagementService;

    
    public final void setJmsTemplate(JmsTemplate template) {
        this.jmsTemplate = template;
    }
    
    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }
    
    public void setConnectorManagementService(ConnectorManagementService connectorManagementService) {
        this.connectorManagementService = connectorManagementService;
    }
    
    public void setConnectorConfigurationManagerService(ConnectorConfigurationManager connectorConfigurationManagerService) {
        this.connectorConfigurationManagerService = connectorConfigurationManagerService;
    }
    
    public void setJobManagementService(JobManagementService jobManagementService) {
		this.jobManagementService = jobManagementService;
	}

    @Override
    public void run(JobExecutionContext context) {
        logger.debug("##### Process cloudservice events..");
        processCloudServiceEvents();
        logger.debug("###### Out run cloud service event processing");
    }

    @Transactional
    public void processCloudServiceEvents() {
        logger.trace("### In processCloudServiceEvents ...");
        
        // add running job to check whether computation is in progress or not
        if(this.jobManagementService.runningJobAlreadyExist(DailyBillingJob.Jobs.MANAGER.toString())){
        	logger.debug("Job Manager is already running, so skipping event processing");
        	return;
        }
        JobStatus processCloudServiceEventsJobStatus = new JobStatus(DailyBillingJob.Jobs.CLOUDSERVICE_EVENT_PROCESSING.toString(), new Date(),JobStatus.JobState.RUNNING.toString());
        // The RUNNING status is replaced by the object createJobStatus returns, so every later
        // state change and the final save or delete act on that returned object.
        processCloudServiceEventsJobStatus = this.jobManagementService.createJobStatus(processCloudServiceEventsJobStatus);               
        try {
        	if (this.jobManagementService.isSameInstanceOfJobRunning(processCloudServiceEventsJobStatus)) {
				// stop job if same job instance is already running.
				 logger.trace("#### Stopping Cloud Service Event Processing as another instance of the same job is already running");
				 // Setting COMPLETED here makes the finally block delete this run's status record
				 // instead of saving it.
				 processCloudServiceEventsJobStatus.setState(JobStatus.JobState.COMPLETED.name());
				 return;
			}
        	logger.trace("#### Getting list of service instances for event processing");
            List<ServiceInstance> serviceInstancesList = this.connectorManagementService.getCloudTypeServiceInstances();
            List<String> errorList = new ArrayList<String>();
            // One writer pair is shared by every captured stack trace; the buffer is emptied after
            // each polling error so each errorList entry holds a single trace.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            for (ServiceInstance serviceInstance : serviceInstancesList) {
                //Check if some other server has locked this job
                if (serviceInstance.getLockJob()){
                    logger.debug("Leaving event processing for instance "+serviceInstance.getName()+" as some other server might be already busy in doing so or Async job might be running..");
                    continue;
                }
                logger.trace("#### Starting event processing for service instance : " + serviceInstance.getName());
                // JPA based lock on the service instance
                try{
                    // The instance is reloaded by uuid before the flag is set, and if the load or
                    // the save throws, this instance is skipped for the run.
                    serviceInstance = this.connectorManagementService.getInstance(serviceInstance.getUuid());
                    serviceInstance.setLockJob(true);
                    connectorManagementService.saveServiceInstance(serviceInstance);
                } catch (Exception ex){
                    logger.debug("Skipping processing of instance "+serviceInstance.getName()+" as could not acquired lock");
                    continue;
                }
                EventResultSet eventResultSet = null;
                List<EventData> cloudServiceEvents = null;
                // endDate is fixed once per instance, so every page request for that instance uses
                // the same upper bound.
                Date endDate = new Date();
                CloudConnector cloudConnector = this.connectorManagementService.getServiceInstance(serviceInstance.getUuid());
                // Instances with no connector or no event collector are skipped before their
                // marker is read or written.
                if (cloudConnector == null) {
                    continue;
                }

                EventCollector eventCollector = cloudConnector.getEventCollector();
                if (eventCollector == null) {
                    continue;
                }
                String lastMarker = serviceInstance.getEventMarker();
                // Only events with a user are kept, but the loop condition tests the raw page, so
                // a page whose events all lack a user still advances the marker. Example: page one
                // returns 5 events, 2 without a user, so 3 are persisted and lastMarker moves on;
                // page two returns an empty list and paging stops.
                do {
                	try{
                		List<EventData> events = new ArrayList<EventData>();
	                    eventResultSet = eventCollector.listEvents(lastMarker, endDate);
	                    if (eventResultSet == null) {
	                        break;
	                    }
	                    cloudServiceEvents = eventResultSet.getEventDataList();
	                    if (cloudServiceEvents != null) {
	                        for (EventData event : cloudServiceEvents) {
	                        	if (event.getUser() != null)
	                        		events.add(event);
	                        }
	                    }
                    if (events != null && events.size() > 0) {
                    //  save events to db & publish to queue
                    persistToDbAndPublishToJmsQueue(events,serviceInstance.getUuid());
                    }
                    // The marker advances only after the page was persisted, so after an exception
                    // lastMarker still points past the last fully handled page, and that value is
                    // what gets written below.
                    lastMarker = eventResultSet.getLastMarker();
	                } catch(Exception e) {
	                    // A polling or persisting failure marks the run PARTIAL_ERROR, records the
	                    // trace and stops paging for this instance only; the remaining instances
	                    // are still processed.
	                    logger.error("Error occurred while polling for cloudservice events",e);
	                    processCloudServiceEventsJobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.toString());
	                    e.printStackTrace(pw);
	                    errorList.add(sw.toString());
	                    sw.getBuffer().setLength(0);
	                    break;
	                }                
                } while (cloudServiceEvents != null && cloudServiceEvents.size() >0);
                String latestMarker = lastMarker;
                Exception err = null;
                // updateEventMarker is tried at most three times. Example: fail, fail, succeed
                // leaves retryCounter at 1 and the loop breaks; three failures leave it at 0, and
                // the UsageException thrown then ends the whole run through the outer catch, which
                // marks it ERRORED.
                int retryCounter = 3;
                do {
                	try {
                		this.connectorConfigurationManagerService.updateEventMarker(serviceInstance.getUuid(),latestMarker);
                		break;
                	} catch (Exception e) {
                        logger.debug("This failure may occur in case the service instance model was updated from elsewhere. Proceed with retry.");
                		retryCounter--;
                        err = e;
                	}
                } while(retryCounter > 0) ;
                if (retryCounter == 0) {
                    logger.error("Error in updating usage marker for service instance " + serviceInstance.getUuid() + "\n" + err);
                    err.printStackTrace(pw);
                    pw.close();
                    throw new UsageException(sw.toString());
                }
                logger.trace("#### Completed event processing for service instance : " + serviceInstance.getName());
            }

            if (errorList != null && errorList.size() > 0) {
                // The collected traces go into the description in List.toString form, e.g. two
                // traces become "[trace1, trace2]".
                processCloudServiceEventsJobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.name());
                processCloudServiceEventsJobStatus.setDescription(errorList.toString());
            }
            processCloudServiceEventsJobStatus.setEndTime(new Date());
            if (processCloudServiceEventsJobStatus.getState() == (JobStatus.JobState.RUNNING.toString())) {
                processCloudServiceEventsJobStatus.setState(JobStatus.JobState.COMPLETED.toString());
            }
        } catch (Exception e) {        	
        	logger.error("Error occurred during processCloudServiceEventsJobStatus Job", e);
        	reportFailure(e, processCloudServiceEventsJobStatus);
        }finally {
        	logger.trace("###### Out processCloudServiceEventsJobStatus ... " + processCloudServiceEventsJobStatus.getState());
						
			// Only a COMPLETED run leaves no status row; PARTIAL_ERROR and ERRORED runs are kept
			// through save with false as its second argument.
			if (!processCloudServiceEventsJobStatus.getState().equalsIgnoreCase(JobStatus.JobState.COMPLETED.name())) {
				processCloudServiceEventsJobStatus = this.jobManagementService.save(processCloudServiceEventsJobStatus, false);
			} else {
				this.jobManagementService.deleteJobStatus(processCloudServiceEventsJobStatus);
			}        	
        }  
    }
    /**
     * Overwrites the state with ERRORED and the description with the full stack trace of e,
     * replacing any partial-error list gathered earlier, and stamps the end time.
     */
    private void reportFailure (Exception e, JobStatus processCloudServiceEventsJobStatus) {
		StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        processCloudServiceEventsJobStatus.setEndTime(new Date());
        processCloudServiceEventsJobStatus.setState(JobStatus.JobState.ERRORED.toString());
        processCloudServiceEventsJobStatus.setDescription(sw.toString());
    }
   
    /**
     * Stores each event and broadcasts the non-informational ones. Hibernate and Spring
     * data-access exceptions propagate to the caller, whose polling catch then stops paging for
     * the instance; any other failure for one event is logged and the loop moves to the next
     * event.
     */
    private void persistToDbAndPublishToJmsQueue(List<EventData> cloudServiceEvents,String serviceInstanceUuid) {
        
    	DateFormat destDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
    	
        for (EventData e : cloudServiceEvents) {
        	try {
        	//If the event already exists, skip it
        	List<Event>  existingEvents = eventService.locateEventBySourceEventId(e.getEventId(),serviceInstanceUuid);
        	if((existingEvents != null) && (existingEvents.size() > 0)){
        		continue;
        	}
        	
        	Event event = new com.galvedex.model.Event();
        	event.setMessage(e.getSubject());
        	try {
        		// Formatting and then parsing at second precision drops the milliseconds, e.g.
        		// 10:15:30.789 becomes 10:15:30.000.
        		String destDateString = destDateFormat.format(e.getCreatedAt());
        		Date destDate = destDateFormat.parse(destDateString);
        		event.setGeneratedAt(destDate);
        	} catch(ParseException e1) {
        		logger.debug("Failed to parse created field for event id:" + e.getCreatedAt(),e1);
        		continue;
        	}
        	event.setSource(serviceInstanceUuid);
        	event.setCategory(Event.Category.SERVICES);
        	event.setScope(Event.Scope.SYSTEM);
        	event.setSeverity(e.getSeverity());
        	event.setSourceEventId(e.getEventId());
        	event.setAccountHolder(e.getUser());
        	event.setSubCategory(e.getCategory());
        	event.setAttributes(JSONUtils.toJSONString(e.getAttributes()));
        	//Persist to CP notifications table
        	try {
        		event.setUseMessageKey(false);
        		eventService.createEvent(event,true);
        	} catch (Exception e3) {
        		logger.debug("Failed to persist notification to the cp notifications table", e3);
        		// DataException is a HibernateException, so continuing here keeps it away from the
        		// outer rethrow; any other persistence failure is rethrown to the catches below.
        		if (e3 instanceof DataException) {
        			// the event itself can't be stored: retrying it would hold up the instance's later events
        			continue;
        		}
        		throw e3;
        	}		
        	//Publish to a queue to broadcast state change
        	if (Event.Severity.INFORMATION != e.getSeverity()) {
        		try {
        			CloudServiceEvent pubE = new CloudServiceEvent();
        			pubE.setId(e.getEventId());
        			// The STATE, RESOURCE_ID and RESOURCE_TYPE attributes are cast to String, so a
        			// value of another type throws ClassCastException, which the e4 handler logs.
        			pubE.setState((String) e.getAttributes().get("STATE"));
        			pubE.setDescription(e.getSubject());
        			pubE.setCloudServiceReferenceId((String) e.getAttributes().get("RESOURCE_ID"));
        			pubE.setCloudServiceReferenceType((String) e.getAttributes().get("RESOURCE_TYPE"));
        			jmsTemplate.convertAndSend(destination, pubE); 
        		} catch (Exception e4) {
        			logger.debug("Failed to publish notification to the publish queue for broadcast", e4);
        			continue;
        		}
        	}
        }catch(HibernateException | DataAccessException e5) {
        	// Rethrown so the caller stops paging this instance and records a partial error.
        	throw e5;
        }catch(Exception e2) {
        	logger.debug("Failure in persistToDbAndPublishToJmsQueue()", e2);
        }	
        }
    }

}
