/*
 * A mutable holder for the settings of one outgoing SMS: destination address, optional source and
 * destination ports, message class, data type, encoding, and whether a reply or delivery report is
 * requested. The constructor fills every field at once, and each setter replaces one field later.
 * No value is checked anywhere, so callers are responsible for passing the codes declared below.
 */
package danger.messaging.sms;

public class ServerDetails
{
  private String address;
  /**
   * The ports are boxed Integers, so each can be null independently of the other; the getters hand
   * that null straight back.
   */
  private Integer sourcePort;
  private Integer destinationPort;
  /**
   * Meant to hold one of the MESSAGE_CLASS_* codes, but any int is stored as given.
   */
  private int messageClass;
  /**
   * Meant to hold one of the DATA_TYPE_* codes; there is no range check.
   */
  private int dataType;
  /**
   * Meant to hold ENCODING_7_BIT or ENCODING_8_BIT; any other int is kept unchanged.
   */
  private int encoding;
  private boolean requestReply;
  private boolean requestDeliveryReport;
  
  public static final int ENCODING_7_BIT = 0;
  public static final int ENCODING_8_BIT = 1;
  
  /**
   * Message class codes run from 0 to 4 with no gaps.
   */
  public static final int MESSAGE_CLASS_IMMED_DISPLAY = 0;
  public static final int MESSAGE_CLASS_ME_SPECIFIC = 1;
  public static final int MESSAGE_CLASS_SIM_SPECIFIC = 2;
  public static final int MESSAGE_CLASS_TE_SPECIFIC = 3;
  public static final int MESSAGE_CLASS_UNSPECIFIED = 4;
  
  /**
   * Data type codes run from 0 to 14 with no gaps.
   */
  public static final int DATA_TYPE_NORMAL = 0;
  public static final int DATA_TYPE_VOICESTREAM_NORMAL = 1;
  public static final int DATA_TYPE_RINGTONE = 2;
  public static final int DATA_TYPE_OPERATOR_LOGO = 3;
  public static final int DATA_TYPE_CLI_LOGO = 4;
  public static final int DATA_TYPE_EMAIL_NOTIFICATION = 5;
  public static final int DATA_TYPE_VCARD = 6;
  public static final int DATA_TYPE_VCAL = 7;
  public static final int DATA_TYPE_DANGER_EXCAVATE_TONE = 8;
  public static final int DATA_TYPE_WAP_PUSH_CLIENT = 9;
  public static final int DATA_TYPE_NOKIA_PICTURE = 10;
  public static final int DATA_TYPE_BREW = 11;
  public static final int DATA_TYPE_TALKNOW = 12;
  public static final int DATA_TYPE_AIM_MESSAGE = 13;
  public static final int DATA_TYPE_MY5 = 14;
  
  public String getAddress (  )
  {
    return address;
  }
  
  public void setAddress (String address)
  {
    this.address = address;
  }

  public Integer getSourcePort (  )
  {
    return sourcePort;
  }

  public void setSourcePort (Integer sourcePort)
  {
    this.sourcePort = sourcePort;
  }

  public Integer getDestinationPort (  )
  {
    return destinationPort;
  }

  public void setDestinationPort (Integer destinationPort)
  {
    this.destinationPort = destinationPort;
  }

  public int getMessageClass (  )
  {
    return messageClass;
  }

  public void setMessageClass (int messageClass)
  {
    this.messageClass = messageClass;
  }

  public int getDataType (  )
  {
    return dataType;
  }

  public void setDataType (int dataType)
  {
    this.dataType = dataType;
  }

  public int getEncoding (  )
  {
    return encoding;
  }
  
  public void setEncoding (int encoding)
  {
    this.encoding = encoding;
  }

  public boolean getRequestReply (  )
  {
    return requestReply;
  }

  public void setRequestReply (boolean requestReply)
  {
    this.requestReply = requestReply;
  }

  public boolean getRequestDeliveryReport (  )
  {
    return requestDeliveryReport;
  }

  public void setRequestDeliveryReport (boolean requestDeliveryReport)
  {
    this.requestDeliveryReport = requestDeliveryReport;
  }
  
  /**
   * Stores the arguments exactly as passed, with no copying, defaulting or validation.
   */
  public ServerDetails (
      String address,
      Integer sourcePort,
      Integer destinationPort,
      int messageClass,
      int dataType,
      int encoding,
      boolean requestReply,
      boolean requestDeliveryReport)
  {
    this.address = address;
    this.sourcePort = sourcePort;
    this.destinationPort = destinationPort;
    this.messageClass = messageClass;
    this.dataType = dataType;
    this.encoding = encoding;
    this.requestReply = requestReply;
    this.requestDeliveryReport = requestDeliveryReport;
  }
}
