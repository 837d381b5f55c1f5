package danger.messaging.sms;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

/**
 * An SMS Message object. Contains the body of the message. A body can be a String or an array of
 * bytes, ints or chars.
 */
public class SMSMessage extends Message {

  /**
   * Constructs a message with the given sender, type, and body. For creating a message to send.
   * 
   * @param sender the Address of who is sending this message.
   * @param body the message body.
   * @param type see Message constants.
   */
  public SMSMessage(Address[] sender, Object body, MessageType type, MessageStatus status) {
    // This form has no ports, so both stay null.
    this(sender, body, type, status, null, null);
  }

  /**
   * Constructs a message with the given sender, type, status, source port, and destination port of
   * the message. For creating a message to send.
   * 
   * @param sender the Address of who is sending this message.
   * @param body the message body.
   * @param status see Message constants.
   * @param sourcePort the source port, or null.
   * @param destinationPort the destination port, or null.
   */
  public SMSMessage(Address[] sender, Object body, MessageType type, MessageStatus status,
      Integer sourcePort, Integer destinationPort) {
    this(sender, null, body, type, status, sourcePort, destinationPort, new Date());
  }

  /**
   * Constructs a message with the given senders, recipients, type, body, status, source port and
   * destination port of the message, time stamped with the current time.
   */
  public SMSMessage(Address[] senders, Address[] recipients, Object body, MessageType type,
      MessageStatus status, Integer sourcePort, Integer destinationPort) {
    // Delegates to the constructor that takes type and status before the body. The argument order
    // differs between these overloads.
    this(senders, recipients, type, status, body, sourcePort, destinationPort, new Date());
  }

  /**
   * Constructs a message with the given sender, type, body, status, port, and time stamp.
   */
  public SMSMessage(Address[] sender, Object body, MessageType type, MessageStatus status,
      Integer sourcePort, Integer destinationPort, Date date) {
    this(sender, null, body, type, status, sourcePort, destinationPort, date);
  }

  /**
   * Constructs a message with the given sender, reference, type, body, status, port, and time
   * stamp.
   */
  public SMSMessage(Address[] senders, SMSReferenceID reference, Object body, MessageType type,
      MessageStatus status, Integer sourcePort, Integer destinationPort, Date date) {
    this(senders, new Address[0], reference, body, type, status, sourcePort, destinationPort, date);
  }

  /**
   * Constructs a message with the given senders, recipients, reference, type, body, and status.
   */
  public SMSMessage(Address[] senders, Address[] recipients, SMSReferenceID reference, Object body,
      MessageType type, MessageStatus status) {
    // This form has no ports and is stamped with the current time.
    this(senders, recipients, reference, body, type, status, null, null, new Date());
  }

  /**
   * Constructs a message with the given senders, recipients, type, body, and status.
   */
  public SMSMessage(Address[] senders, Address[] recipients, Object body, MessageType type,
      MessageStatus status) {
    this(senders, recipients, null, body, type, status, null, null, new Date());
  }

  /**
   * Constructs a message with the given senders, recipients, type, body, status, and time stamp.
   */
  public SMSMessage(Address[] senders, Address[] recipients, Object body, MessageType type,
      MessageStatus status, Date date) {
    this(senders, recipients, null, body, type, status, null, null, date);
  }

  /**
   * Constructs a message with the given sender, type, body, status, port, and time stamp.
   */
  public SMSMessage(Address[] senders, Address[] recipients, MessageType type, MessageStatus status,
      Object body, Integer sourcePort, Integer destinationPort, Date date) {
    super(senders, recipients, "", type);
    // setBody must run for every new message, because it is the only place the format code is
    // derived.
    setBody(body);
    setStatus(status);
    mSourcePort = sourcePort;
    mDestinationPort = destinationPort;
    // The timestamp is whatever Date the caller passed. If it is null, getSMSTimeStamp() returns
    // 0.
    setTimestamp(date);
  }

  /**
   * Constructs a message with the given sender, type, body, status, port, and time stamp.
   */
  public SMSMessage(Address[] senders, Address[] recipients, SMSReferenceID reference, Object body,
      MessageType type, MessageStatus status, Integer sourcePort, Integer destinationPort,
      Date date) {
    super(senders, recipients, "", type);
    setReference(reference);
    setBody(body);
    setStatus(status);
    mSourcePort = sourcePort;
    mDestinationPort = destinationPort;
    setTimestamp(date);
  }

  /**
   * Constructs a message with the given senders, recipients, reference, type, body, status, and
   * time stamp.
   */
  public SMSMessage(Address[] senders, Address[] recipients, SMSReferenceID reference, Object body,
      MessageType type, MessageStatus status, Date date) {
    // Ports are never assigned here, so both keep their default of null.
    super(senders, recipients, "", type);
    setReference(reference);
    setStatus(status);
    setBody(body);
    setTimestamp(date);
  }

  /**
   * Constructs a message with the given sender, recipients, type, and status, time stamped with
   * the current time. For example, when sending an outgoing message to an address.
   * 
   * @param sender the Address of whom the message was sent.
   * @param recipients the Addresses of who received the message.
   * @param body the message body.
   * @param type see Message constants.
   * @param status see MessageStatus constants.
   */
  public SMSMessage(Address sender, Address[] recipients, Object body, MessageType type,
      MessageStatus status) {
    super(sender, recipients, "", type);
    setBody(body);
    setStatus(status);
    // This form never carries ports.
    mSourcePort = mDestinationPort = null;
    setTimestamp(new Date());
  }

  /**
   * Retrieves the source port of the message.
   * 
   * @return the source port of the message. Null is returned if there is no source port.
   */
  public Integer getSourcePort() {
    return mSourcePort;
  }

  /**
   * Retrieves the destination port of the message.
   * 
   * @return the destination port of the message. Null is returned if there is no destination port.
   */
  public Integer getDestinationPort() {
    return mDestinationPort;
  }

  /**
   * Retrieves the message **SMS Reference ID**.
   * 
   * @return the reference ID of the message, or -1 if there is none or it is not an Integer.
   */
  public int getMsgRefId() {
      // Returns -1 both when there is no reference and when its value is not an Integer. Only the
      // second case prints to System.err.
      if (getReference() != null) {
          Object value = getReference().getValue();
          if (value instanceof Integer) {
              return ((Integer) value).intValue();
          } 
          System.err.println("SMSMessage reference id is NOT an Integer.  Returning -1");
      } 
      return -1;
  }
  /**
   * Retrieves the message format, derived from the type of the body.
   * 0 = String (or unknown), 1 = byte[], 2 = int[], 3 = char[].
   * 
   * @return format of the message body for this sms.
   */
  public short getMsgFormat() {
    return mMsgFormat;
  }

  /**
   * Retrieves the message body as it was set.
   * 
   * @return the body of the message, or null if there is none.
   */
  public final Object getBody() {
    return mBody;
  }
  
  /**
   * Retrieves the time stamp of the message.
   * 
   * @return the time stamp of message.
   */
  public int getSMSTimeStamp() {
    // Returns 0 when no timestamp is set.
    return (getTimestamp() == null ? 0 : getTimestamp().getUnixTimeGMT());
  }

  /**
   * Set the message body--this automatically sets the message format.
   */
  protected final void setBody(Object body) {
    // The format follows the body's runtime class: String 0, byte[] 1, int[] 2, char[] 3. A null
    // body, or any other class, also gives 0, so 0 alone does not prove a String body.
    mBody = body;
    if (mBody instanceof String) {
      mMsgFormat = 0;
    } else if (mBody instanceof byte[]) {
      mMsgFormat = 1;
    } else if (mBody instanceof int[]) {
      mMsgFormat = 2;
    } else if (mBody instanceof char[]) {
      mMsgFormat = 3;
    } else {
      mMsgFormat = 0;
    }
  }

  /**
   * @see danger.messaging.Message#getSummary()
   */
  public String getSummary() {
    String summary = "";
    int i = 0;
    // A null body gives an empty summary, and so do int[] and char[] bodies, since neither branch
    // below handles them.
    if (mBody == null) return "";
    if (mBody instanceof String) {
      summary = (String) mBody;
    } else if (mBody instanceof byte[]) {
      byte[] b = (byte[]) mBody;
      // A byte[] body is summarised as the concatenated hex text of each byte in order.
      for (i = 0; i < b.length; i++) {
        summary += GSMStrings.toHexString(b[i], 2);
      }
    } 
    return summary;
  }

  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    if (!super.equals(o)) return false;

    final SMSMessage other = (SMSMessage) o;

    // Array bodies use Object.equals, which compares references. Two messages holding separate
    // arrays with the same contents are therefore not equal.
    if (mBody != null ? !mBody.equals(other.mBody) : other.mBody != null) return false;
    if (mDestinationPort != null ? !mDestinationPort.equals(other.mDestinationPort)
        : other.mDestinationPort != null) return false;
    if (mSourcePort != null ? !mSourcePort.equals(other.mSourcePort) : other.mSourcePort != null)
      return false;

    return true;
  }

  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    int result = super.hashCode();
    // Array bodies hash by identity, which keeps hashCode consistent with equals above.
    result = 29 * result + (mBody != null ? mBody.hashCode() : 0);
    result = 29 * result + (mSourcePort != null ? mSourcePort.hashCode() : 0);
    result = 29 * result + (mDestinationPort != null ? mDestinationPort.hashCode() : 0);
    return result;
  }

  /**
   * Dump the contents of this SMSMessage to the debug output.
   */
  public void dump() {
    // Nothing is printed unless this message's debug flag is on.
    if (isDebug()) {
      super.dump();

      String tmp = getSummary();
      // The summary line is left out when the body yields an empty summary.
      if (tmp != null && tmp.length() > 0) DEBUG.p("      Summary: " + tmp);

      DEBUG.p("   Msg Ref ID: " + (getReference() != null ? getReference().getValue() : "N/A"));
      DEBUG.p("       Source: " + (mSourcePort != null ? mSourcePort.toString() : "null"));
      DEBUG.p("  Destination: " + (mDestinationPort != null ? mDestinationPort.toString() : "null"));
    }
  }

  /**
   * This is only written by setBody, so it always agrees with mBody.
   */
  private short mMsgFormat;

  private Object mBody;

  /**
   * Null means the message has no source port. The listener templates also treat null as "any
   * port".
   */
  private Integer mSourcePort;

  private Integer mDestinationPort;
}
