package danger.messaging.sms;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * A class that describes the type of event a given SMS listener is interested in.
 * 
 * @see SMSMessage
 */
public class SMSListenerSpecification extends ListenerSpecification implements Comparable {

  /**
   * Creates a listener specification that matches any message type, any type of message status,
   * sender, or recipient.
   * 
   * @param eventType the event type to listen for.
   * @param listener the listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   */
  public SMSListenerSpecification(int eventType, Listener listener) {
    // A null sender and null ports impose no constraint in matches(), so this spec filters on
    // event type and message type only.
    this(eventType, 0, 0, listener, MessageType.ANY, MessageStatus.UNKNOWN, null, null, null);
  }

  /**
   * Creates a listener specification that matches any message type, any type of message status,
   * sender, or recipient.
   * 
   * @param eventWhat will be returned to the listener's <code>invoke()</code> method as the
   *          parameter <code>what</code>.
   * @param eventData will be returned to the listener's <code>invoke()</code> method as the
   *          parameter <code>data</code>.
   * @param listener the listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   */
  public SMSListenerSpecification(int eventType, int eventWhat, int eventData, Listener listener) {
    // Same as the two-argument form, but the listener also receives eventWhat and eventData on
    // invoke().
    this(eventType, eventWhat, eventData, listener, MessageType.ANY, MessageStatus.UNKNOWN, null,
        null, null);
  }

  /**
   * Creates a listener specification that matches any message of the specified type and status.
   * 
   * @param listener the listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   * @param type the ListenerSpecification method <code>matches()</code> will look for a
   *          MESSAGE_TYPE that matches this type.
   * @param status specifies messages with a particular status that should be looked for. This
   *          pertains to events like "incoming message", where the status of the message sent to
   *          the listener could be MessageStatus.READ or MessageStatus.UNREAD.
   */
  public SMSListenerSpecification(int eventType, Listener listener, MessageType type,
      MessageStatus status) {
    this(eventType, 0, 0, listener, type, status, null, null, null);
  }

  /**
   * Creates a listener specification that matches only the sender (or a sender) of the message.
   * 
   * @param listener the listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   * @param sender Address can specify either the address of the sender or the phone number.
   */
  public SMSListenerSpecification(int eventType, Listener listener, Address sender) {
    this(eventType, 0, 0, listener, MessageType.ANY, MessageStatus.UNKNOWN, sender, null, null);
  }

  /**
   * Creates a listener specification that matches messages of the given type and status with a
   * given sender.
   * 
   * @param listener the listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   * @param type the ListenerSpecification method <code>matches()</code> will look for a
   *          MESSAGE_TYPE that matches this type.
   * @param status specifies messages with a particular status that should be looked for. This
   *          pertains to events like "incoming message", where the status of the message sent to
   *          the listener could be MessageStatus.READ or MessageStatus.UNREAD.
   * @param sender Address can specify either the address of the sender or the phone number.
   */
  public SMSListenerSpecification(int eventType, Listener listener, MessageType type,
      MessageStatus status, Address sender) {
    this(eventType, 0, 0, listener, type, status, sender, null, null);
  }

  /**
   * Creates a listener specification that matches messages with the given source and destination
   * ports.
   * 
   * @param listener the listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   * @param type the ListenerSpecification method <code>matches()</code> will look for a
   *          MESSAGE_TYPE that matches this type.
   * @param status specifies messages with a particular status that should be looked for. This
   *          pertains to events like "incoming message", where the status of the message sent to
   *          the listener could be MessageStatus.READ or MessageStatus.UNREAD.
   * @param sourcePort The source port of the message
   * @param destinationPort The destination port of the message
   */
  public SMSListenerSpecification(int eventType, Listener listener, MessageType type,
      MessageStatus status, Integer sourcePort, Integer destinationPort) {
    this(eventType, 0, 0, listener, type, status, null, sourcePort, destinationPort);
  }

  /**
   * Creates a listener specification that matches the given sender, source port and destination
   * port.
   */
  public SMSListenerSpecification(int eventType, Listener listener, MessageType type,
      MessageStatus status, Address sender, Integer sourcePort, Integer destinationPort) {
    this(eventType, 0, 0, listener, type, status, sender, sourcePort, destinationPort);
  }

  /**
   * Creates a listener specification that matches the given sender, source port and destination
   * port, with event "what" and event "data" information.
   */
  public SMSListenerSpecification(int eventType, int eventWhat, int eventData, Listener listener,
      MessageType type, MessageStatus status, Address sender, Integer sourcePort,
      Integer destinationPort) {
    // A single sender is wrapped in a one-element array. With no sender the array stays null, and
    // a null senders list in the template means any sender.
    Address senders[] = null;
    if (sender != null) {
      senders = new Address[1];
      senders[0] = sender;
    }
    setEventType(eventType);
    setEventWhat(eventWhat);
    setEventData(eventData);
    setListener(listener);
    // The template built here leaves recipients null, so matches() never constrains recipients for
    // specs built through this constructor.
    SMSMessage messageTemplate = new SMSMessage(senders, // senders
        null, // body
        type, status, sourcePort, destinationPort);
    setMessageTemplate(messageTemplate);
  }

  /**
   * Creates a listener specification that matches the given senders and recipients.
   * 
   * @param eventType The event type to listen for.
   * @param listener The listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   * @param type The ListenerSpecification method <code>matches()</code> will look for a
   *          MESSAGE_TYPE that matches this type.
   * @param status The status of the message that should be looked for. This pertains to events
   *          like "incoming message", where the status of the message sent to the listener could
   *          be MessageStatus.READ or MessageStatus.UNREAD.
   * @param senders The addresses of the senders.
   * @param recipients The addresses of the recipients.
   */
  public SMSListenerSpecification(int eventType, Listener listener, MessageType type,
      MessageStatus status, Address[] senders, Address[] recipients) {
    this(eventType, 0, 0, listener, type, status, senders, recipients);
  }

  /**
   * Creates a listener specification that matches the given senders and recipients and includes
   * event "what" and event "data" information. This information can be supplied optionally and is
   * associated with the listener, not the event.
   * 
   * @param eventType The event type to listen for.
   * @param eventWhat The value returned to the {@link Listener} as the <code>int what</code>
   *          parameter in {@link Listener#invoke(Object, int, int)}, when the listener is invoked.
   * @param eventData The value returned to the {@link Listener} as the <code>int data</code>
   *          parameter in {@link Listener#invoke(Object, int, int)}, when the listener is invoked.
   * @param listener The listener that will have its <code>invoke()</code> method called when a
   *          match for the event type occurs.
   * @param type The ListenerSpecification method <code>matches()</code> will look for a
   *          MESSAGE_TYPE that matches this type.
   * @param status The status of the message that should be looked for. This pertains to events
   *          like "incoming message", where the status of the message sent to the listener could
   *          be MessageStatus.READ or MessageStatus.UNREAD.
   * @param senders The addresses of the senders.
   * @param recipients The addresses of the recipients.
   */
  public SMSListenerSpecification(int eventType, int eventWhat, int eventData, Listener listener,
      MessageType type, MessageStatus status, Address[] senders, Address[] recipients) {
    setEventType(eventType);
    setEventWhat(eventWhat);
    setEventData(eventData);
    setListener(listener);
    // This template carries no ports, so getSourcePort() and getDestinationPort() return null and
    // matches() skips both port checks.
    SMSMessage messageTemplate = new SMSMessage(senders, // senders
        recipients, // recipients
        null, type, status);
    setMessageTemplate(messageTemplate);
  }

  /**
   * Every constructor here installs an SMSMessage template, so this cast holds for templates they
   * set.
   */
  public Integer getSourcePort() {
    SMSMessage message = (SMSMessage) getMessageTemplate();
    return message.getSourcePort();
  }

  public Integer getDestinationPort() {
    SMSMessage message = (SMSMessage) getMessageTemplate();
    return message.getDestinationPort();
  }

  /**
   * If the senders or recipients arrays match (depending on message type) AND the message type
   * matches, return true.
   * <p>
   * 
   * @param message a message object to match against this listener's template.
   */
  public boolean matches(Message message) {
    // Only SMSMessage instances can match. Any other Message, or null, is rejected before the
    // template is read.
    if (message == null || !(message instanceof SMSMessage)) return false;
    SMSMessage sms = (SMSMessage) message;
    SMSMessage messageTemplate = (SMSMessage) getMessageTemplate();
    boolean match;

    MessageType eventType = sms.getType();
    log("message type is " + eventType);
    log("template message type is " + messageTemplate.getType());
    // The type check runs before the ports and addresses are read, so a type mismatch always
    // rejects, whatever the other fields hold.
    if (!messageTemplate.typeMatches(eventType)) {
      log("template message type not matched");
      return false;
    }

    // Bulk deletes are accepted here, before the port checks and address checks run.
    if (eventType == MessageType.BULK_DELETED) {
      // bulk deletes match regardless of senders, recipients and ports
      return true;
    }
    
    // A null template port accepts any port. A set port must equal the message's port exactly, and
    // a message without that port fails, because Integer.equals(null) is false.
    if (messageTemplate.getDestinationPort() != null
        && !messageTemplate.getDestinationPort().equals(sms.getDestinationPort())) {
      log("DestinationPort not matched");
      return false;
    }

    if (messageTemplate.getSourcePort() != null
        && !messageTemplate.getSourcePort().equals(sms.getSourcePort())) {
      log("SourcePort not matched");
      return false;
    }

    // recipients
    boolean matchRecipients = (messageTemplate.getRecipients() == null || message
        .containsRecipients(messageTemplate.getRecipients()));

    // Outgoing messages are decided by recipients alone; senders are never consulted for them.
    if (eventType == MessageType.OUTGOING) {
      // return true only if the recipient matches, otherwise return false
      log("Recipients match is " + matchRecipients);
      return matchRecipients;
    }

    // check senders
    match = (messageTemplate.getSenders() == null || message
        .containsSenders(messageTemplate.getSenders()));

    // Incoming messages are decided by senders alone. The recipients result computed above is
    // ignored.
    if (eventType == MessageType.INCOMING) {
      // senders must match for incoming but recipients doesn't count
      log("Senders match is " + match);
      return match;
    } else if (eventType == MessageType.DELIVERY_REPORT || 
               eventType == MessageType.MISSED ||
               eventType == MessageType.MY5_NOTIFICATION ||
               eventType == MessageType.MY5_OTHER ||
               eventType == MessageType.ANY) {
      // always return true to call the listener
      return true;
    } else if (eventType == MessageType.STATUS_UPDATE
        || eventType == MessageType.DELETED) {
      // These types pass if either address list matches. When the template has neither list, both
      // flags are true and the message passes.
      log("Type " + eventType + " match is "
          + (matchRecipients || match));
      // recipients or senders could have been set and the type, so return true if either one
      // matches
      return (matchRecipients || match);
    }
    // Any message type not listed above never matches, even when the ports and addresses agree.
    return false;
  }

  public boolean containsRecipients(Address[] recipients) {
    return (getMessageTemplate()).containsRecipients(recipients);
  }

  /*
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object object) {
	  // Equal specs return 0 first. Otherwise the result depends on event type only.
	  if (this.equals(object)) {
		  return 0;
	  }
	// The argument must be an SMSListenerSpecification, or the cast throws ClassCastException. The
	// subtraction assumes event types small enough that the difference does not overflow int.
	return getEventType() - ((SMSListenerSpecification) object).getEventType();
}

  /**
   * Return whether <code>other</code> matches this ListenerSpec.
   * This is not the same as <code>==</code>; two ListenerSpecs made for the same listener would
   * match even it they are different instances.
   * <p>
   * 
   * @param object the other ListenerSpec.
   * @return <code>true</code> if the objects match.
   */
  public boolean equals(Object object) {
    // Two specs can be equal without being the same instance, as long as event type, listener,
    // message type, addresses and ports agree. Status is not compared.
    if (this == object) {
      return true;
    }

    // Comparing exact classes means an instance of a subclass never equals an
    // SMSListenerSpecification.
    if (object == null || getClass() != object.getClass()) {
      return false;
    }

    final SMSListenerSpecification other = (SMSListenerSpecification) object;

    if (getEventType() != other.getEventType()) {
      return false;
    }

    // Check the listener
    final SMSMessage messageTemplate = (SMSMessage) getMessageTemplate();
    final SMSMessage otherMessageTemplate = (SMSMessage) other.getMessageTemplate();
    // The listener comparison is null-safe. Two specs with null listeners count as equal on this
    // point.
    if (getListener() != null ? !getListener().equals(other.getListener())
        : other.getListener() != null) {
      return false;
    }

    // not checking statuses
    if (!messageTemplate.typeMatches(other.getMessageTemplate().getType())) return false;
    // Address info checks
    if (messageTemplate.getRecipients() != null) {
      // Each address list is compared only when this template has one set.
      if (!messageTemplate.containsRecipients(otherMessageTemplate.getRecipients())) return false;
    }
    if (messageTemplate.getSenders() != null) {
      if (!messageTemplate.containsSenders(otherMessageTemplate.getSenders())) return false;
    }

    // Ports must be equal, or null on both sides. Unlike matches(), a null port here does not act
    // as a wildcard.
    if (messageTemplate.getDestinationPort() != null ? !messageTemplate.getDestinationPort()
        .equals(otherMessageTemplate.getDestinationPort()) : otherMessageTemplate
        .getDestinationPort() != null) return false;

    return messageTemplate.getSourcePort() != null ? messageTemplate.getSourcePort().equals(
        otherMessageTemplate.getSourcePort()) : (otherMessageTemplate.getSourcePort() == null);

  }

  public int hashCode() {
    // Fields are mixed in with a multiplier of 29. For example, event type 2, listener hash 5 and
    // template hash 7 give (2*29+5)*29+7 = 1834.
    int result = getEventType();
    result = 29 * result + (getListener() != null ? getListener().hashCode() : 0);
    result = 29 * result + (getMessageTemplate() != null ? getMessageTemplate().hashCode() : 0);
    return result;
  }

  public void dump() {
    DEBUG.p("****** ListenerSpecification *******");
    DEBUG.p(" Event Type: " + getEventType());
    DEBUG.p("   Listener: " + getListener());
    // The template prints only when that SMSMessage's own debug flag is on, whatever this spec's
    // mDebug is set to.
    getMessageTemplate().dump();
  }

  private boolean mDebug = false;

  public void log(String msg) {
    // Callers still build the message string even when debug output is off.
    if (mDebug) DEBUG.p("SMSListSpec: " + msg);
  }

  public boolean isDebug() {
    return mDebug;
  }

  public void setDebug(boolean debug) {
    mDebug = debug;
  }
}
