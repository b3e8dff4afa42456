package com.quarivan.net.transport;

/**
 * TransportException defines exception for transport service.
 */
public class TransportException extends Exception
{
  /**
   * Message text for a badly formed MRL.
   */
  public static final String ERROR_MALFORMED_MRL = "Malformed MRL";
  /**
   * 0 and null mean no code was given. Constructors that take only a message leave them so.
   */
  private int    errorCode = 0;
  private String stringErrorCode = null;

  /**
   * Creates a new TransportException exception with the given error message.
   * @param errorMsg the error message
   */
  public TransportException(String errorMsg)
  {
    super(errorMsg);
  }

  /**
   * Creates a TransportException exception for the chain exception.
   * @param chainException the exception to be chained.
   */
  public TransportException(Throwable chainException, int errorCode,
    String stringErrorCode)
  {
    // The detail message becomes the cause's toString(), or null when the cause is null.
    super(chainException);
    this.errorCode = errorCode;
    this.stringErrorCode = stringErrorCode;
  }

  /**
   * Creates a TransportException exception for the chain exception.
   * @param chainException the exception to be chained.
   */
  public TransportException(Throwable chainException)
  {
    this(chainException, 0, null);
  }

  /**
   * Creates a TransportException exception for the chain exception.
   * @param chainException the exception to be chained.
   */
  public TransportException(Throwable chainException, int errorCode)
  {
    this(chainException, errorCode, null);
  }

/**
 * Creates a TransportException exception for the chain exception.
 * @param chainException the exception to be chained.
 */
public TransportException(Throwable chainException, String stringErrorCode)
{
  this(chainException, 0, stringErrorCode);
}

  /**
   * Creates a TransportException exception for the chain exception.
   * @param chainException the exception to be chained.
   */
  public TransportException(String errorMsg, Throwable chainException)
  {
    // Keeps errorMsg as the message. The codes stay 0 and null unless set later.
    super(errorMsg, chainException);
  }


  /**
   * Sets error code.
   */
  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }


  /**
   * Returns error code.
   */
  public int getErrorCode()
  {
    return errorCode;
  }

    
    /**
     * Sets string error code.
     */
    public void setStringErrorCode(String stringErrorCode)
    {
	this.stringErrorCode = stringErrorCode;
    }
    
    
    /**
     * Gets the string error code.
     */
    public String getStringErrorCode()
    {
	return stringErrorCode;
    }
}
