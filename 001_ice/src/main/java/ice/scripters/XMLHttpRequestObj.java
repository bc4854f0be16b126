package ice.scripters;

import ice.scripters.js.TheScripter;
import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.util.net.HeaderMap;
import ice.util.net.URLResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;

/**
 * XMLHttpRequestObj represents the XML Http Request object.
 *
 */
public class XMLHttpRequestObj extends DynamicObject
{

/////////////////////////////////////////////////////////////////////////
//// Constants.
///

  public static final int UNINITIALISED = 0;
  public static final int OPEN = 1;
  public static final int SENT = 2;
  public static final int RECEIVING = 3;
  public static final int LOADED = 4;

  private static final String CLASS_NAME = "XMLHttpRequest";
  private static final String COMMA = ",";
  private static final String SEMICOLON = ";";
  private static final String SPACE = " ";
  private static final String CR_LF = "\r\n";

  private static final int FIELD_ON_READY_STATE_CHANGE = 1;
  private static final int FIELD_READY_STATE           = 2;
  private static final int FIELD_RESPONSE_TEXT         = 3;
  private static final int FIELD_RESPONSE_XML          = 4;
  private static final int FIELD_STATUS                = 5;
  private static final int FIELD_STATUS_TEXT           = 6;

  private static final int METHOD_ABORT                  = -1;
  private static final int METHOD_GET_ALL_RESPONSE_HEADERS = -2;
  private static final int METHOD_GET_RESPONSE_HEADER    = -3;
  private static final int METHOD_OPEN                   = -4;
  private static final int METHOD_SEND                   = -5;
  private static final int METHOD_SET_REQUEST_HEADER     = -6;

/////////////////////////////////////////////////////////////////////////
//// Fields.
///

  /** The HTTP method to use for this XMLHttpRequest. */
  private String method;

  /** The URI for this XMLHttpRequest. */
  private String uri;

  /**
   * If the request is asynchronous. The request may be synchronous or
   * asynchronous. If a synchronous XMLHttpRequest is used
   * then the execution model is a classic load operation.
   * If an asynchronous XMLHttpRequest is used then the user is notified
   * via onReadyStateChange when the request has completed.
   */
  private boolean async;

  /**
   * The username to use for the authenticate XMLHttpRequest. The scripter
   * should specify a password when specifying a username.
   */
  private String user;

  /**
   * The password to use for the authenticate XMLHttpRequest. The scripter
   * should specify a username when specifying a password.
   */
  private String password;

  /**
   * HeaderMap which holds the headers required for the HTTP request.
   * The map is cleared by open() and filled by setRequestHeader().
   */
  private HeaderMap requestHeaderMap = new HeaderMap();

  /**
   * HeaderMap which holds the headers from the HTTP response.
   */
  private HeaderMap responseHeaderMap = new HeaderMap();

  /**
   * Read-only. Current state of XMLHttpRequest. The readyState may take one
   * of the following five values;
   *
   * 0 Uninitialized, the XMLHttpRequest has been instantiated, but
   *   open() and send() have not been called.
   * 1 Open, open() has been called.
   * 2 Sent, send() has been called.
   * 3 Receiving, responseText contains the HTTP headers.
   * 4 Loaded, responseText contains the HTTP headers and body.
   */
  private int readyState;

  /**
   * Callback function used to handle the readystatechange condition.
   */
  private Function onReadyStateChange;

  /**
   * The contents of the HTTP response.
   */
  private StringBuffer responseText = new StringBuffer();

  /**
   * The parsed XML tree of the HTTP response.
   */
  private Document responseXML;

  /**
   * The HTTP status code of the response.
   */
  private int status;

  /**
   * The HTTP status message text of the response.
   */
  private String statusText;

  /**
   * Thread used to run the asynchronous request; it is interrupted when the
   * request is stopped (abort, open or the page going away).
   */
  private volatile Thread asynchronousRequesterThread;

  /**
   * The InputStream being used to read the HTTP response.
   */
  private InputStream inputStream;

  /**
   * The WindowObj window object the XMLHttpRequest
   * object was created in.
   */
  private WindowObj windowObject;

/////////////////////////////////////////////////////////////////////////
//// Constructors.
///

  /** Creates an XMLHttpRequest object. */
  public XMLHttpRequestObj()
  {
    setReadyState(UNINITIALISED);
  }

/////////////////////////////////////////////////////////////////////////
//// Implemented Methods.
///

  /** Closes the InputStream of the response, if one is open. */
  public void close()
  {
    if (inputStream != null) {
      try {
	inputStream.close();
      } catch (IOException exception) {}
    }
  }

  /** Executes the javascript method. */
  public Object execDynamicMethod(String name, Object[] arguments,
    DynEnv dynamicEnvironment)
  {
    int _dynamicId = toDynamicId(name);
    if (_dynamicId < 0) return executeDynamicMethod(_dynamicId, arguments, dynamicEnvironment);
    return super.execDynamicMethod(name, arguments, dynamicEnvironment);
  }

  /** Gets the name of this class. */
  public String getClassName()
  {
    return CLASS_NAME;
  }

  /**
   * Gets the javascript property value.
   * <br>
   * <table border="1" heights="1" cellspacing="0" cellpadding="2"
   * bordercolor="#000000">
   * <th width="176">property type</th><th width="56">value</th>
   * <tr><td>onReadyStateChange</td><td>function</td></tr>
   * <tr><td>readyState</td><td>int</td></tr>
   * <tr><td>responseText</td><td>string</td></tr>
   * <tr><td>responseXML</td><td>Document</td></tr>
   * <tr><td>status</td><td>int</td></tr>
   * <tr><td>statusText</td><td>string</td></tr>
   * </table>
   */
  public Object getDynamicValue(String name, DynEnv dynamicEnvironment)
  {
    int _dynamicId = toDynamicId(name);
    if (_dynamicId < 0) return dynamicEnvironment.wrapMethod(this, name);
    if (_dynamicId > 0) return getDynamicValue(_dynamicId, dynamicEnvironment);
    return super.getDynamicValue(name, dynamicEnvironment);
  }

  /**
   * Sets the javascript property value.
   */
  public int setDynamicValue(String name, Object value, DynEnv dynamicEnvironment)
  {
    int _dynamicId = toDynamicId(name);
    if (_dynamicId < 0) return 2; // reject methods
    if (_dynamicId > 0) return setDynamicValue(_dynamicId, value, dynamicEnvironment);
    return super.setDynamicValue(name, value, dynamicEnvironment);
  }

/////////////////////////////////////////////////////////////////////////
//// Methods.
///

  /** Sets the 'window' property of this object. */
  void setWindowObject(WindowObj windowObject)
  {
    this.windowObject = windowObject;
  }

  private synchronized Object executeDynamicMethod(int dynamicId, Object[] arguments,
    DynEnv dynamicEnvironment)
  {
    switch (dynamicId) {
      case METHOD_ABORT:
        script_abort();
        break;
      case METHOD_GET_ALL_RESPONSE_HEADERS:
        return script_getAllResponseHeaders();
      case METHOD_GET_RESPONSE_HEADER:
        return script_getResponseHeader(arguments, dynamicEnvironment);
      case METHOD_OPEN:
        script_open(arguments, dynamicEnvironment);
        break;
      case METHOD_SEND:
        script_send(arguments, dynamicEnvironment);
        break;
      case METHOD_SET_REQUEST_HEADER:
        script_setRequestHeader(arguments, dynamicEnvironment);
        break;
    }
    return dynamicEnvironment.wrapVoid();
  }

  private synchronized Object getDynamicValue(int dynamicId, DynEnv dynamicEnvironment)
  {
    switch (dynamicId) {
      case FIELD_ON_READY_STATE_CHANGE:
        return onReadyStateChange;
      case FIELD_READY_STATE:
        return dynamicEnvironment.wrapInt(readyState);
      case FIELD_RESPONSE_TEXT:
        return responseText.toString();
      case FIELD_RESPONSE_XML:
        return responseXML;
      case FIELD_STATUS:
        return dynamicEnvironment.wrapInt(status);
      case FIELD_STATUS_TEXT:
        return statusText;
    }
    return null;
  }

  private void script_abort()
  {
    stopRequest();
    setReadyState(UNINITIALISED);
  }

  private Object script_getAllResponseHeaders()
  {
    if ((readyState != RECEIVING) && (readyState != LOADED))
      return null;

    StringBuffer _allResponseHeaders = new StringBuffer();
    int _size = responseHeaderMap.getSize();
    for (int i = 0; i < _size; i++) {
      if (i != 0)
        _allResponseHeaders.append(CR_LF);
      _allResponseHeaders.append(responseHeaderMap.get(i).toString());
    }
    return _allResponseHeaders.toString();
  }

  private Object script_getResponseHeader(Object[] arguments,
    DynEnv dynamicEnvironment)
  {
    if ((readyState != RECEIVING) && (readyState != LOADED))
      return "";

    String[] _fieldValues = responseHeaderMap.getFieldValues(
      dynamicEnvironment.toStr(arguments[0]));

    switch (_fieldValues.length) {
      case 0:
        return "";
      case 1:
        return _fieldValues[0];
      default:
        StringBuffer _values = new StringBuffer();
        for (int i = 0; i < _fieldValues.length; i++) {
          if (i != 0)
            _values.append(COMMA + SPACE);
          _values.append(_fieldValues[i]);
        }
        return _values.toString();
    }

  }

  private void script_open(Object[] arguments, DynEnv dynamicEnvironment)
  {
      try
      {
    stopRequest();
    setReadyState(OPEN);
    responseText = new StringBuffer();
    responseXML = null;
    status = -1;
    statusText = null;
    uri = null;
    requestHeaderMap.clear();
    responseHeaderMap.clear();

    // A wrong number of arguments is silently ignored.
    switch (arguments.length) {
      case 5:
        password = dynamicEnvironment.toStr(arguments[4]);
      case 4:
        user = dynamicEnvironment.toStr(arguments[3]);
      case 3:
        async = dynamicEnvironment.toBoolean(arguments[2]);
        break;
      case 2:
        async = true;
        break;
      default:
        return;
    }

    method = dynamicEnvironment.toStr(arguments[0]);
    uri = URLResolver.resolve(
      windowObject.getLocation().getHref(),
      dynamicEnvironment.toStr(arguments[1]));
      } catch (Throwable exception) {
        exception.printStackTrace(System.err);
      }
  }

  private void script_send(Object[] arguments, DynEnv dynamicEnvironment)
  {
    if (readyState != OPEN) {
    }

    if (async) {
      asynchronousRequesterThread = new Thread(new AsynchronousRequester(),
	"Asynchronous Requester Thread");
      asynchronousRequesterThread.start();
    } else {
      send();
    }
  }

  private void script_setRequestHeader(Object[] arguments,
    DynEnv dynamicEnvironment)
  {
    if (readyState != OPEN) {
    }

    String _fieldName = dynamicEnvironment.toStr(arguments[0]);

    // Check the field name is OK.
    if ((_fieldName.equalsIgnoreCase("Accept-Charset")) ||
        (_fieldName.equalsIgnoreCase("Accept-Encoding")) ||
        (_fieldName.equalsIgnoreCase("Connection")) ||
        (_fieldName.equalsIgnoreCase("Host")) ||
        (_fieldName.equalsIgnoreCase("If-Modified-Since")) ||
        (_fieldName.equalsIgnoreCase("If-None-Match")) ||
        (_fieldName.equalsIgnoreCase("If-Range")) ||
        (_fieldName.equalsIgnoreCase("Keep-Alive")) ||
        (_fieldName.equalsIgnoreCase("Proxy-Authorization")) ||
        (_fieldName.equalsIgnoreCase("Proxy-Connection")) ||
        (_fieldName.equalsIgnoreCase("Range")))
      return;

    // Get the field value.
    String _fieldValue = dynamicEnvironment.toStr(arguments[1]);

    if (!requestHeaderMap.containsFieldName(_fieldName))
      requestHeaderMap.putHeader(_fieldName, _fieldValue);
    else
      requestHeaderMap.putHeader(_fieldName,
        requestHeaderMap.getFieldValues(_fieldName)[0] + COMMA + SPACE +
          _fieldValue);
  }

  private void send()
  {
    // Send the HTTP request.
    try {
      URL _url = new URL(uri);
      URL _documentUrl = new URL(windowObject.getLocation().getHref());
      if (!isSameOrigin(_url, _documentUrl))
        return;
      ContentLoader _contentLoader =
          windowObject.storm.getContentLoaderFactory().
            createContentLoader(_url, null);
      HttpURLConnection _httpUrlConnection =
	(HttpURLConnection) _contentLoader.getURLConnection();

      _httpUrlConnection.setRequestMethod(method);
      int _size = requestHeaderMap.getSize();
      for (int i = 0; i < _size; i++) {
        HeaderMap.Header _header = requestHeaderMap.get(i);
        String _fieldName = _header.getFieldName();
        if ((_fieldName.equalsIgnoreCase("Cookie")) ||
            (_fieldName.equalsIgnoreCase("Cookie2")) ||
            (_fieldName.equalsIgnoreCase("User-Agent"))) {
          // Append to a value the connection already carries.
          String _fieldValue = _httpUrlConnection.getRequestProperty(_fieldName);
          if (_fieldValue != null) {
            _httpUrlConnection.setRequestProperty(_fieldName, _fieldValue +
              (_fieldName.equalsIgnoreCase("User-Agent") ? COMMA : SEMICOLON) +
              SPACE + _header.getFieldValue());
          } else {
            _httpUrlConnection.setRequestProperty(_fieldName, _header.getFieldValue());
          }
        } else {
	  _httpUrlConnection.setRequestProperty(_fieldName,
            _header.getFieldValue());
        }
      }

      setReadyState(SENT);
      InputStream _inputStream = _contentLoader.getInputStream();

      // Read in the HTTP headers.
      synchronized (this) {
        checkStopped(_inputStream);
        inputStream = _inputStream;
        int _index = 0;
        StringTokenizer _tokens = new StringTokenizer(_contentLoader.getHeaderField(_index++));
        _tokens.nextToken();
        status = Integer.parseInt(_tokens.nextToken());
        statusText = _tokens.hasMoreTokens() ? _tokens.nextToken("").trim() : "";
        String _fieldName;
        while ((_fieldName = _contentLoader.getHeaderFieldKey(_index)) != null) {
          responseHeaderMap.putHeader(_fieldName,
           _contentLoader.getHeaderField(_index++));
        }
      }
      setReadyState(RECEIVING);

      // Read in the HTTP body, in the charset the response names, else UTF-8.
      String _charset = _httpUrlConnection.getContentType();
      int _charsetIndex = (_charset == null) ? -1 : _charset.toLowerCase().indexOf("charset=");
      _charset = (_charsetIndex < 0) ? "UTF-8" :
        _charset.substring(_charsetIndex + 8).split(";")[0].replace('"', ' ').trim();
      Reader _reader = new InputStreamReader(_inputStream,
        Charset.isSupported(_charset) ? _charset : "UTF-8");
      int _char;
      while ((_char = _reader.read()) != -1) {
        synchronized (this) {
          checkStopped(_inputStream);
          responseText.append((char) _char);
        }
      }
      _inputStream.close();
      windowObject.xmlHttpRequestList.removeElement(this);
      setReadyState(LOADED);

    } catch (IOException | RuntimeException exception) {
      // An invalid URL or method, a failed connection or an answer that is
      // not HTTP ends the request too; status stays -1 if no status line came.
      // The request of a thread stopped meanwhile has closed its stream and
      // changes nothing more.
      synchronized (this) {
        if (Thread.currentThread().isInterrupted())
          return;
        close();
      }
      windowObject.xmlHttpRequestList.removeElement(this);
      setReadyState(LOADED);
    }
  }

  /**
   * Closes the stream and throws when the request running on this thread was
   * stopped by abort, open or the page going away: it changes nothing more.
   */
  private static void checkStopped(InputStream inputStream) throws IOException
  {
    if (Thread.currentThread().isInterrupted()) {
      inputStream.close();
      throw new InterruptedIOException();
    }
  }

  private static boolean isSameOrigin(URL first, URL second)
  {
    int _firstPort = first.getPort() != -1 ? first.getPort() : first.getDefaultPort();
    int _secondPort = second.getPort() != -1 ? second.getPort() : second.getDefaultPort();
    return first.getProtocol().equalsIgnoreCase(second.getProtocol()) &&
      first.getHost().equalsIgnoreCase(second.getHost()) &&
      _firstPort == _secondPort;
  }

  private synchronized int setDynamicValue(int dynamicId, Object value,
    DynEnv dynamicEnvironment)
  {
    switch (dynamicId) {

      // These properties are read-only.
      case FIELD_READY_STATE:
      case FIELD_RESPONSE_TEXT:
      case FIELD_RESPONSE_XML:
      case FIELD_STATUS:
      case FIELD_STATUS_TEXT:
        return 2;

      case FIELD_ON_READY_STATE_CHANGE:
        onReadyStateChange = (Function) value;
        return 1;
    }
    return 2;
  }

  private void setReadyState(int readyState)
  {
    if (changeReadyState(readyState)) {
      if (onReadyStateChange != null) {
	if (Thread.currentThread().isInterrupted()) {
	} else {
	  // Execute "onReadyStateChange".
	  Viewport _viewport = windowObject.getViewport();
	  Pilot _pilot = _viewport.getPilot();
	  if (_pilot != null) {
	    TheScripter _theScripter =
	      (TheScripter) _pilot.getStorm().getScripter("ECMAScript");
	    _theScripter.evalFunction(_viewport, new ReadyStateChange(),
              new Object[] { });
	  }
	}
      }
    }
  }

  /**
   * Sets the ready state, unless it is the same or the request running on
   * this thread was stopped; tells if it changed.
   */
  private synchronized boolean changeReadyState(int readyState)
  {
    if ((this.readyState == readyState) ||
        Thread.currentThread().isInterrupted())
      return false;
    this.readyState = readyState;
    return true;
  }

  /**
   * Stops the asynchronous request, if one runs: its thread changes nothing
   * more. Called from the request's own onReadyStateChange, it stops the
   * request when that returns.
   */
  private void stopRequest()
  {
    if ((asynchronousRequesterThread != null) &&
        (asynchronousRequesterThread != Thread.currentThread()))
      asynchronousRequesterThread.interrupt();
    asynchronousRequesterThread = null;
  }

/////////////////////////////////////////////////////////////////////////
//// Other Methods.
///

  private static int toDynamicId(String string)
  {
    int _dynamicId = 0;
    String _string = null;

    switch (string.length()) {
      case 4:
	switch (string.charAt(0)) {
          case 'o':
            _string = "open"; _dynamicId = METHOD_OPEN; break;
          case 's':
            _string = "send"; _dynamicId = METHOD_SEND; break;
        } break;
      case 5:
        _string = "abort"; _dynamicId = METHOD_ABORT; break;
      case 6:
        _string = "status"; _dynamicId = FIELD_STATUS; break;
      case 10:
	switch(string.charAt(0)) {
          case 'r':
  	    _string = "readyState";
	    _dynamicId = FIELD_READY_STATE; break;
          case 's':
	    _string = "statusText";
	    _dynamicId = FIELD_STATUS_TEXT; break;
        } break;
      case 11:
        _string = "responseXML"; _dynamicId = FIELD_RESPONSE_XML; break;
      case 12:
        _string = "responseText"; _dynamicId = FIELD_RESPONSE_TEXT; break;
      case 16:
        _string = "setRequestHeader";
        _dynamicId = METHOD_SET_REQUEST_HEADER; break;
      case 17:
        _string = "getResponseHeader";
        _dynamicId = METHOD_GET_RESPONSE_HEADER; break;
      case 18:
        _string = "onreadystatechange";
        _dynamicId = FIELD_ON_READY_STATE_CHANGE; break;
      case 21:
        _string = "getAllResponseHeaders";
        _dynamicId = METHOD_GET_ALL_RESPONSE_HEADERS; break;
    }

    if (_string != null && _string != string && !_string.equals(string))
      _dynamicId = 0;
    return _dynamicId;
  }

/////////////////////////////////////////////////////////////////////////
//// Inner Classes.
///

  private final class AsynchronousRequester implements Runnable
  {

/////////////////////////////////////////////////////////////////////////
//// Implemented Methods.
///

    public void run()
    {
      send();
    }

  }

  /**
   * Calls onReadyStateChange as the page's scripts run, one at a time,
   * unless the request of the calling thread was stopped while it waited.
   */
  private final class ReadyStateChange extends BaseFunction
  {

/////////////////////////////////////////////////////////////////////////
//// Implemented Methods.
///

    public Object call(Context context, Scriptable scope,
      Scriptable thisObject, Object[] arguments)
    {
      Thread _thread = Thread.currentThread();
      boolean _requester = (_thread == asynchronousRequesterThread);
      if (_thread.isInterrupted() || (onReadyStateChange == null))
        return null;
      try {
        return onReadyStateChange.call(context, scope, thisObject, arguments);
      } finally {
        // A request stopped by its own onReadyStateChange stops now.
        if (_requester && (_thread != asynchronousRequesterThread))
          _thread.interrupt();
      }
    }

  }

/////////////////////////////////////////////////////////////////////////
//// Unlinkage.
///

  /** Unlinks all references to this class. */
  public void unlinkAllSlots()
  {
    super.unlinkAllSlots();
    if (asynchronousRequesterThread != null)
      asynchronousRequesterThread.interrupt();
  }

}
