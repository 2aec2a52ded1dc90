/*
 * Performs one HTTP request per instance with HttpURLConnection: a GET when there is no body and a
 * POST of raw bytes when there is one. The result comes back as an HttpConnectorResult holding
 * text or bytes, the response code and any localized error message. Each public connect variant
 * logs its input, may change the timeout, retry count, gzip flag or encoding fields, and then
 * calls doConnection. doConnection opens the connection, sends, reads the response code and reads
 * the body, and any failure stops the request with a message. A socket timeout can retry by
 * calling doConnection again, and that nested result replaces the outer one through retryResult.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;

public class HttpConnector {

	/**
	 * Counts attempts, not extra retries: it starts at 1, and configureSocketTimeoutMessageError
	 * lowers it before checking that it is still above zero.
	 */
	private int retriesLeft;
	private int timeOutMilis;
	/**
	 * Set at the start of doConnection and cleared by closeConnection, which runs in
	 * doConnection's finally and before a timeout retry, so the guard rejects only a call made on
	 * this instance while another call on it is still running.
	 */
	private boolean alreadyExecuted;
	private Context context;
	private HttpConnectorResult lastResult;
	/**
	 * Filled only by a timeout retry inside doConnection and consumed at the end of that same
	 * outer call, where it replaces the failed result.
	 */
	private HttpConnectorResult retryResult;

    private HashMap<String, String> requestProperties;

    private boolean gzipEnabled;
    private boolean returnByteArray;
	/**
	 * Consulted only when decoding a plain, non-gzip response into text; it doesn't affect how the
	 * request body is built.
	 */
	private String encoding;

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	static {

		try {
			// Runs once when the class is loaded and replaces the default HTTPS socket factory for
			// every HttpsURLConnection in the process; a failure is only printed, leaving the
			// previous default in place.
			setupToTrustSelfSignedCertificate();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public HttpConnector(Context context){
		this(context, new SystemParametersService(context).getSystemParameters().getTimeTimeOutConnection());
	}

    public HttpConnector(Context context, int timeoutMilis){
        this.context = context;
        timeOutMilis = timeoutMilis;
        // A socket timeout retries only while the count stays above zero after it is lowered, so 1
        // means exactly one attempt; connect(url, data, timeOut, retries, gzip) can raise it, and
        // 3 gives up to 3 attempts.
        retriesLeft = 1; // Just one try, without retries
        gzipEnabled = false;
        returnByteArray = false;
        requestProperties = new HashMap<String, String>();
	}

    public void addRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

	public HttpConnectorResult getResult() {
		return this.lastResult;
	}

    /**
     * Allows to connect by GET and read received data as byte array (binary).
     */
    public HttpConnectorResult connectAndGetResponseAsByteArray(String url) {
		Log.i("uMov", url);
        // Stays true for any later call on this instance, so its responses are also returned as
        // bytes.
        returnByteArray = true;
        return doConnection(url, null);
    }

    public HttpConnectorResult connect(String url, byte[] data) {
		Log.i("uMov", url);
        return doConnection(url, data);
    }

	/**
	 * The timeout passed here replaces the configured one for this call and for any later calls on
	 * the instance.
	 */
	public HttpConnectorResult connect(String url, String data, int timeOutMilis) {
		this.timeOutMilis = timeOutMilis;
		return connect(url, data);
	}

    public HttpConnectorResult connectWithoutEncodingDataToISO(String url, String data){
		Log.i("uMov", url);

		if (!TextUtils.isEmpty(data)) {
			Log.i("uMov", data);
		}

		// Converting to bytearray
        return doConnection(url, data.getBytes());
    }

	public HttpConnectorResult connect(String url, String data) {
		Log.i("uMov", url);

		if (!TextUtils.isEmpty(data)) {
			Log.i("uMov", data);
		}

		// Converting to bytearray
		return doConnection(url, UMovUtils.getEncodedData(data));
	}

	/**
	 * Only the decoding of the response uses this encoding; the request body still goes through
	 * UMovUtils.getEncodedData.
	 */
	public HttpConnectorResult connect(String url, String data, String encoding) {
		this.encoding = encoding;

		Log.i("uMov", url);

		if (!TextUtils.isEmpty(data)) {
			Log.i("uMov", data);
		}

		return doConnection(url, UMovUtils.getEncodedData(data));
	}
	
	public HttpConnectorResult connect(String url, String data, int timeOutMilis, int retries, boolean gzipEnabled){
		Log.i("uMov", url);
		if (data != null) {
			Log.i("uMov", data);
		}
		this.timeOutMilis = timeOutMilis;
		retriesLeft = retries;
		this.gzipEnabled = gzipEnabled;
        
        // Converting to bytearray
        return doConnection(url, UMovUtils.getEncodedData(data));
	}

	/**
	 * Each inner catch writes a localized message into result and rethrows, and the outer catch
	 * stops processing, so success is set to true only when every step completes. The connection
	 * is always closed in finally.
	 */
	private HttpConnectorResult doConnection(String url, byte[] data) {
		checkAlreadyExecuted();

		HttpConnectorResult result = new HttpConnectorResult();
		HttpURLConnection conn = null;
		try {
			URL myurl;
			try {
				myurl = new URL(url);
                // Adds the Authorization header to requestProperties, which sendData applies to
                // POST requests only.
                setUrlAuthorization(myurl);
			} catch (MalformedURLException e) {
				String message = LanguageService.getValue(context, "connection.error.url");
				configureGeneralMessageError(result, message, e);
				throw(e);
			}

			try {
				conn = (HttpURLConnection)myurl.openConnection();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Asks the server to close the connection after this request instead of
                    // keeping it alive, on API level 14 and above.
                    conn.setRequestProperty("Connection", "close");
                }
			} catch (IOException e) {
				String message = LanguageService.getValue(context, "connection.error.openConnection");
				configureGeneralMessageError(result, message, e);
				throw(e);
			}
			
			conn.setDoInput(true); // Allow Inputs

	        setTimeOutConnection(conn);
			
			// Send data
			try {
				sendData(conn, data);
			} catch (SocketTimeoutException e) {
				String message = LanguageService.getValue(context, "connection.error.sendData");
				configureSocketTimeoutMessageError(result, message, url, data, conn, e);
				throw(e);
			} catch (ProtocolException e) {
				String message = LanguageService.getValue(context, "connection.error.sendData");
				configureGeneralMessageError(result, message, e);
				throw(e);
			} catch (IOException e) {
				String message = LanguageService.getValue(context, "connection.error.sendData");
				configureGeneralMessageError(result, message, e);
				throw(e);
			}
			
			// Get response
			try {
				
				// For codes of 400 and above, HttpURLConnection's getInputStream throws, so such
				// replies reach the receiveData catch below, which reads the error body into the
				// result before failing.
				int responseCode = conn.getResponseCode();
				result.setResponseCode(responseCode);
				
			} catch (SocketTimeoutException e) {
				String message = LanguageService.getValue(context, "connection.error.responseCode");
				configureSocketTimeoutMessageError(result, message, url, data, conn, e);
				throw(e);
			} catch (IOException e) {
				String message = LanguageService.getValue(context, "connection.error.responseCode");
				configureGeneralMessageError(result, message, e);
				throw(e);
			}
			
			try {
				
				receiveData(conn, result);
						
			} catch (Exception e) {
				// Keeps the server's error body in the result even though the call fails, so
				// callers can still read it with getReceivedDataAsString.
				readErrorData(conn, result);
				String message = LanguageService.getValue(context, "connection.error.receiveData");
				configureGeneralMessageError(result, message, e);
				throw(e);
			}

			result.setSuccess(true);
			
        }catch(Exception e) {
        	e.printStackTrace();
        	
        } finally {
        	closeConnection(conn);
        }
        
		// When a timeout retry ran, its result replaces this failed one and is also stored as
		// lastResult.
		if (retryResult != null) {
			result = retryResult;
			retryResult = null;
		}
		lastResult = result;
        return result;
		
	}

    /**
     * Turns the user-info part of the URL into a Basic Authorization header. Example: the
     * authority "name:pass@host:8080" yields the Base64 of "name:pass", with NO_WRAP so that no
     * line breaks enter the header.
     */
    private void setUrlAuthorization(URL myurl) {
        String authority = myurl.getAuthority();

        if (authority.contains("@")) {
            addRequestProperty("Authorization", "Basic " +
                    Base64.encodeToString(authority.substring(0, authority.indexOf('@')).getBytes(), Base64.NO_WRAP));
        }
    }

    private void configureSocketTimeoutMessageError(HttpConnectorResult result, String message, String url,
            byte[] data, HttpURLConnection conn, SocketTimeoutException e) {
		StringBuilder sb = new StringBuilder();

        // Example with retriesLeft 3: the first timeout lowers it to 2 and retries, the second
        // lowers it to 1 and retries, the third lowers it to 0 and records the failure as code
        // 999. A URL that ends in "=1" never retries.
        retriesLeft--;
        if (!isFirstPackage(url) && (retriesLeft > 0)) {
            // Closing here also clears alreadyExecuted, which the nested doConnection needs in
            // order to pass checkAlreadyExecuted.
            closeConnection(conn);
            waitForNewConnection();

            Log.i("uMov",
                    "Tentativas restantes: " + retriesLeft + " - " + url);

            // Retenta mais uma vez.
            retryResult = doConnection(url, data);
        } else {
            result.setResponseCode(999);
            setConnectionError(result, e.toString());
        }
		
		Log.e("uMov", message + " >>> " + e.getMessage());

		sb.append(message);
		if (showExceptionDetails(e)) {
			sb.append(getDetails(e.getMessage()));
		}
        
        // Overwrites the exception text that setConnectionError stored with the localized message
        // plus any details; in the retry branch this outer result is discarded anyway in favour of
        // retryResult.
        result.setMessage(sb.toString());
	}

	private void configureGeneralMessageError(HttpConnectorResult result, String message, String details) {
		StringBuilder sb = new StringBuilder();
		
		setConnectionError(result, details);

        Log.e("uMov", message + " >>> " + details);

		sb.append(message);
		if (!StringUtils.isEmpty(details)) {
			// The exception details go into detailsMessage, while message keeps only the localized
			// text, because setMessage below replaces what setConnectionError stored.
			result.setDetailsMessage(getDetails(details));
		}
        
        result.setMessage(sb.toString());
	}
	
	private void configureGeneralMessageError(HttpConnectorResult result, String message, Exception e) {
        configureGeneralMessageError(result, message, ((e != null) ? e.getMessage() : ""));
	}

	private String getDetails(String details) {
		return LanguageService.getValue(context, "connection.error.details") + ":\n" + details;
	}

	private boolean showExceptionDetails(Exception e) {
		return (e != null) && (e.getMessage() != null) && (!e.getMessage().equals(""));
	}

	private void waitForNewConnection(){
        try {
            Thread.sleep(3000); // Wait 3 seconds before a new attempt
        } catch(Exception ex) {
        }
	}

	private void closeConnection(HttpURLConnection conn) {
		if (conn != null) {
			// Close connection
			conn.disconnect();
		}
		alreadyExecuted = false;
	}
	
	private boolean isFirstPackage(String url){
		// Example: a URL ending in "page=1" counts as the first package and gets no timeout retry,
		// while "page=12" still can retry.
		return ((url != null) && (url.endsWith("=1")));
	}
	
	private void setTimeOutConnection(HttpURLConnection conn){
		// A timeout of zero or less leaves the connection's own defaults. Otherwise reading gets
		// twice the connect limit, so 30000 ms to connect allows 60000 ms to read.
		if (timeOutMilis > 0) {
            conn.setConnectTimeout(timeOutMilis);
            conn.setReadTimeout(timeOutMilis * 2);
        }
	}

    private void sendData(HttpURLConnection conn, byte[] data) throws ProtocolException, SocketTimeoutException {

        if ((data != null) && (data.length > 0)) {
            // The controller takes whole seconds (30000 ms gives 30; anything below 1000 ms gives
            // 0) and is started only for a positive timeout. It is checked after each byte
            // written, so a slow upload can end as a SocketTimeoutException even without a socket
            // timeout.
            TimeOutController timeOutController = new TimeOutController(timeOutMilis / 1000);

            if (timeOutMilis > 0) {
                // Starts TimeOut Controller
                timeOutController.start();
            }

            OutputStream conn_out = null;
            try {
                conn.setRequestMethod("POST"); // Set method
                conn.setDoOutput(true); // Allow Outputs

                // Request properties, including any Basic Authorization header, are copied onto
                // the connection only in this POST branch.
                for (String key : requestProperties.keySet()) {
                    conn.setRequestProperty(key, requestProperties.get(key));
                }

                // Send data to server
                conn.setFixedLengthStreamingMode(data.length);
                // Fixed-length streaming sends a Content-Length of exactly data.length and doesn't
                // buffer the whole body in HttpURLConnection, so the loop must write all the
                // bytes, no more and no fewer.
                conn_out = new BufferedOutputStream(conn.getOutputStream(), data.length);
                for (int i = 0; i < data.length; i++) {
                    conn_out.write(data[i]);

                    if (timeOutController.wasTimeOutExceeded()) {
                        throw new SocketTimeoutException();
                    }
                }
                conn_out.flush();
            } catch (SocketTimeoutException e) {
                throw e;
            } catch (ProtocolException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                ProtocolException wrapped = new ProtocolException(e.getMessage());
                wrapped.initCause(e);
                throw wrapped;
            } finally {
                if (timeOutController != null) {
                    timeOutController.stop();
                }
                if (conn_out != null) {
                    try {
                        conn_out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            conn.setRequestMethod("GET"); // Set method
        }
    }

	private void receiveData(HttpURLConnection conn, HttpConnectorResult result) throws IOException {
		DataInputStream conn_in = null;
		try {
			// Receive from server
			conn_in = new DataInputStream(conn.getInputStream());

			// A Content-Length of -1, meaning unknown, only disables presizing of the buffer; the
			// stream is still read to its end.
			byte[] array = readDataFromStream(conn_in, conn.getContentLength());

            // The whole body is read first and then gunzipped in memory byte by byte; gzip text is
            // decoded with UMovUtils' default decoding, and the encoding field is ignored.
            if (gzipEnabled && (array.length > 0)) {
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(array);
                GZIPInputStream gzipInputStream = new GZIPInputStream(byteInputStream);

                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                
                int readByte;
                while((readByte = gzipInputStream.read()) != -1) {
                	byteOutputStream.write(readByte);
                }

                if (returnByteArray) {
                    result.setReceivedDataByteArrayFormat(byteOutputStream.toByteArray());
                } else {
                    result.setReceivedDataStringFormat(UMovUtils.getDecodedData(byteOutputStream.toByteArray()));
                }
            } else {
                if (returnByteArray) {
                    result.setReceivedDataByteArrayFormat(array);
                } else {
                    result.setReceivedDataStringFormat(TextUtils.isEmpty(encoding)
							? UMovUtils.getDecodedData(array)
							: UMovUtils.getDecodedData(array, encoding));
                }
            }

		} finally{
			if (conn_in != null) {
				conn_in.close();
			}
		}
	}

	private void readErrorData(HttpURLConnection conn, HttpConnectorResult result) {
		DataInputStream conn_in = null;
		try {
			// Receive from server
			conn_in = new DataInputStream(conn.getErrorStream());
			
			byte[] array = readDataFromStream(conn_in, conn.getContentLength());
			
			result.setReceivedDataStringFormat(UMovUtils.getDecodedData(array));
			
		} catch (Exception e) {
			Log.i("uMov", "Error while error data.");
		} finally {
			if (conn_in != null) {
				try {
					conn_in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private byte[] readDataFromStream(DataInputStream inputStream, int contentLength) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream;
		// Presizing only avoids reallocation; the loop reads 1024-byte chunks until the stream
		// returns -1, whatever the declared length.
		if (contentLength > 0) {
			byteArrayOutputStream = new ByteArrayOutputStream(contentLength);
		} else {
			byteArrayOutputStream = new ByteArrayOutputStream();
		}

		byte[] bufferUnit = new byte[1024];
		int bufferUnitLength;

		while( (bufferUnitLength = inputStream.read(bufferUnit))!= -1 ) {
			byteArrayOutputStream.write( bufferUnit, 0, bufferUnitLength);
		}

		return byteArrayOutputStream.toByteArray();
	}

	private void setConnectionError(HttpConnectorResult result, String message) {
		result.setSuccess(false);
		result.setMessage(message);
	}

	private void checkAlreadyExecuted() {
		if (alreadyExecuted) {
			throw new IllegalStateException("HttpConnector was already used, create a new instance to use it again.");
		} else {
			alreadyExecuted = true;
		}
	}

	private static void setupToTrustSelfSignedCertificate() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key and trust managers make the TLS context use the platform defaults.
        context.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(
            context.getSocketFactory());
	}

	/**
	 * A separate GET helper that doesn't go through doConnection, the timeouts or the single-use
	 * guard. It returns the open connection only on response code 200, and otherwise disconnects
	 * and returns null; the caller must disconnect a returned connection.
	 */
	public HttpURLConnection getConnection(String url) {
		HttpURLConnection conn = null;
		try {
			URL myurl = new URL(url);
			conn = (HttpURLConnection) myurl.openConnection();
			conn.setDoInput(true);
			if (conn.getResponseCode() != 200) {
				throw new Exception();
			}
		} catch(Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
		return conn;
	}
	
}
