package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Simulator only: the secure socket that SimSocketImpl opens for a connection that asks for one.
 * It is a TLS connection made with the JDK's default SSL socket factory (the host's trust store
 * decides which servers are trusted); every call SimSocketImpl makes goes to that connection.
 */
class SimSecureSocket extends Socket
{
	SimSecureSocket(String host, int port) throws IOException
	{
		mSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
		try
		{
			SSLParameters params = mSocket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			mSocket.setSSLParameters(params);
			mSocket.startHandshake();
		}
		catch (IOException e)
		{
			try
			{
				mSocket.close();
			}
			catch (IOException ignored)
			{
			}
			throw e;
		}
	}

	public InputStream getInputStream() throws IOException
	{
		return mSocket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return mSocket.getOutputStream();
	}

	public void setSoTimeout(int timeout) throws SocketException
	{
		mSocket.setSoTimeout(timeout);
	}

	public int getSoTimeout() throws SocketException
	{
		return mSocket.getSoTimeout();
	}

	public void setSendBufferSize(int size) throws SocketException
	{
		mSocket.setSendBufferSize(size);
	}

	public int getSendBufferSize() throws SocketException
	{
		return mSocket.getSendBufferSize();
	}

	public void setTcpNoDelay(boolean on) throws SocketException
	{
		mSocket.setTcpNoDelay(on);
	}

	public boolean getTcpNoDelay() throws SocketException
	{
		return mSocket.getTcpNoDelay();
	}

	public int getLocalPort()
	{
		return mSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		mSocket.close();
	}

	private final SSLSocket mSocket;
}
