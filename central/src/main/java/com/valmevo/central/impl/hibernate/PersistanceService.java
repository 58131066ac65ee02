package com.valmevo.central.impl.hibernate;

import com.valmevo.central.enums.MessageLogType;
import com.valmevo.central.model.Message;
import com.valmevo.central.model.MessageLog;
import com.valmevo.central.model.ServiceProgress;
import com.valmevo.central.model.ServiceProgressRating;
import com.valmevo.central.model.ServiceRequest;
import com.valmevo.central.model.ServiceResult;
import com.valmevo.central.model.ServiceUpdate;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.StringType;
import org.springframework.transaction.annotation.Transactional;

/**
 * persists messages and service requests to the database
 */
@Transactional
public class PersistanceService extends HibernateSupport {

    private static final Logger LOG = Logger.getLogger(PersistanceService.class.getName());

    /**
     * saves a message without sender and receiver data
     * @param obj 
     */
    public void saveMessage(Object obj) {

        persistMessage(obj, null, null, null);
    }

    /**
     * saves a message with sender data
     * @param obj
     * @param sender 
     */
    public void saveMessage(Object obj, String sender, String data) {

        persistMessage(obj, sender, null, data);
    }

    /**
     * saves a message with sender and reveiver data
     * @param obj
     * @param sender
     * @param receiver 
     */
    public void saveMessage(Object obj, String sender, String receiver, String data) {

        persistMessage(obj, sender, receiver, data);
    }

    
    /**
     * Persists the message to the database
     * @param obj
     * @param sender
     * @param receiver
     * @param data 
     */
    private void persistMessage(Object obj, String sender, String receiver, String data) {

        if (data != null) {
            data = data.replaceAll("\n","");
            data = data.replaceAll("\r","");//just in case:
            data = data.replaceAll("\t","");
            data = data.replaceAll("  ","");
        }
        
        MessageLog message;

        if (obj instanceof ServiceRequest) {
            ServiceRequest sr = (ServiceRequest) obj;
            message = new MessageLog(sr.getDeviceId(), sender, sr.getRequestId(), data, "", sr.getRequestTimestamp(), MessageLogType.SERVICE_REQUEST);
        } else if (obj instanceof ServiceProgress) {
            ServiceProgress sp = (ServiceProgress) obj;

            //check code is not null before converting it
            String code;

            if (sp.getProgressDisposition().getCode() != null) {
                code = sp.getProgressDisposition().getCode().toString();
            } else {
                code = "";
            }

            message = new MessageLog(sp.getDevice().getDeviceId(), sender, sp.getProgressId(), data, code, sp.getProgressTimestamp(), MessageLogType.SERVICE_PROGRESS);
        } else if (obj instanceof ServiceResult) {
            ServiceResult sr = (ServiceResult) obj;
            message = new MessageLog(sender, sr.getReceiver(), sr.getRequestId(), sr.getData(), "", sr.getResultTimestamp(), MessageLogType.SERVICE_RESULT);
        } else if (obj instanceof ServiceUpdate) {
            ServiceUpdate su = (ServiceUpdate) obj;
            message = new MessageLog(sender, su.getReceiver(), su.getRequestId(), su.getData(), "", su.getUpdateTimestamp(), MessageLogType.SERVICE_UPDATE);
        } else if (obj instanceof Message) {
            Message m = (Message) obj;
            message = new MessageLog(sender, receiver, m.getMessageId(), m.getMessageData(), "", m.getMessageTimestamp(), MessageLogType.MESSAGE);
        } else {
            message = new MessageLog(null, null, null, null, null, null, null);
            LOG.info("Unknown message type received: " + obj.getClass().getName());
        }

        save(message);
    }

    /**
     * returns true if a message matching the given object and sender already exists
     * @param obj
     * @param sender
     * @return 
     */
    public boolean isMessageDuplicate(Object obj, String sender) {

        return isDup(obj, sender, null);
    }

    /**
     * returns true if a message matching the given object sender, and reveiver already exists
     * @param obj
     * @param sender
     * @param receiver
     * @return 
     */
    public boolean isMessageDuplicate(Object obj, String sender, String receiver) {

        return isDup(obj, sender, receiver);
    }
    
    private boolean isDup(Object obj, String sender, String receiver){
        
        Session session = getSessionFactory().getCurrentSession();

        String queryString;
        if (obj instanceof Message) {
            queryString = "from MessageLog where message_id = ? and sender = ? and receiver = ? and type = ?";
        } else if (obj instanceof ServiceProgress) {
            
            ServiceProgress prog = (ServiceProgress) obj;
            
            if(prog.getProgressDisposition().getCode() != null){
                queryString = "from MessageLog where message_id = ? and sender = ? and type = ? and code = ?";
            } else {
                queryString = "from MessageLog where message_id = ? and sender = ? and type = ?";
            }            
        } else {
            queryString = "from MessageLog where message_id = ? and sender = ? and type = ?";
        }

        Query query = session.createQuery(queryString);

        if (obj instanceof ServiceRequest) {
            ServiceRequest sr = (ServiceRequest) obj;

            query.setParameter(0, sr.getRequestId(), new StringType());
            query.setParameter(1, sr.getDeviceId(), new StringType());
            query.setParameter(2, MessageLogType.SERVICE_REQUEST);

        } else if (obj instanceof ServiceProgress) {

            ServiceProgress sp = (ServiceProgress) obj;

            query.setParameter(0, sp.getProgressId(), new StringType());
            query.setParameter(1, sp.getDevice().getDeviceId(), new StringType());
            query.setParameter(2, MessageLogType.SERVICE_PROGRESS);

            if (sp.getProgressDisposition().getCode() != null && !sp.getProgressDisposition().getCode().toString().equalsIgnoreCase("")) {
                query.setParameter(3, sp.getProgressDisposition().getCode().toString());
            }

        } else if (obj instanceof ServiceResult) {
            
            ServiceResult sr = (ServiceResult) obj;

            query.setParameter(0, sr.getRequestId(), new StringType());
            query.setParameter(1, sr.getReceiver(), new StringType());
            query.setParameter(2, MessageLogType.SERVICE_RESULT);

        } else if (obj instanceof ServiceUpdate) {
            
            ServiceUpdate su = (ServiceUpdate) obj;

            query.setParameter(0, su.getRequestId(), new StringType());
            query.setParameter(1, su.getReceiver(), new StringType());
            query.setParameter(2, MessageLogType.SERVICE_UPDATE);

        } else if (obj instanceof Message) {

            Message m = (Message) obj;

            query.setParameter(0, m.getMessageId(), new StringType());
            query.setParameter(1, m.getSender(), new StringType());
            query.setParameter(2, m.getReceiver(), new StringType());
            query.setParameter(3, MessageLogType.MESSAGE);

        } else {
            LOG.info("Unknown message type received: " + obj.getClass().getName());
        }

        List l = query.list();

        if (l == null || l.size() == 0) {
            return false;
        } else {
            return true;
        }        
    }

    /**
     * returns the OSG Service Result for the given OSG Service Request
     * @param sr
     * @return ServiceResult, null if none exists.
     * @throws SQLException if more than one result is found
     */
    public ServiceResult getServiceResult(ServiceRequest sr) throws SQLException {
        Session session = getSessionFactory().getCurrentSession();

        String queryString = "from MessageLog where message_id = ? and type = ?";

        Query query = session.createQuery(queryString);

        query.setParameter(0, sr.getRequestId(), new StringType());
        query.setParameter(1, MessageLogType.SERVICE_RESULT);

        List l = query.list();

        if (l == null || l.size() == 0) {
            // return null if not found
            return null;
        } else if (l.size() > 1) {
            // We shouldn't have more than one MessageLog per id
            throw new SQLException("multiple results found");
        }

        // the result as it was logged
        MessageLog log = (MessageLog) l.get(0);
        ServiceResult result = new ServiceResult();
        result.setRequestId(log.getMessageId());
        result.setResultTimestamp(log.getTimestamp());
        result.setSender(log.getSender());
        result.setReceiver(log.getReceiver());
        result.setData(log.getData());
        return result;
    }

    /**
     * saves an OSG Service Request object
     * @param sr 
     */
    public void saveServiceRequest(ServiceRequest sr) {

        save(sr);
    }

    /**
     * saves an OSG Service Progress object
     * @param sp 
     */
    public void saveServiceProgress(ServiceProgress sp) {

        save(sp);
    }

    /**
     * saves an OSG Service Progress Rating object
     * @param p
     */
    public void saveRating(ServiceProgressRating p) {

        save(p);
    }
}
