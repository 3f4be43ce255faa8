/*
 * Downloads one HTTP GET response into a growable byte buffer. open creates the connection for a
 * URL only when none exists, and readResponse reads the whole body into buffer. Callers then use
 * getBytes together with getLength, since the array is larger than the data. readResponse does not
 * need connect first, because getInputStream connects on its own.
 */
package vallavia.cenmapsdk.android.control;

import android.util.Log;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpSession {
	private static int initialBufferSize = 1024 * 24;
	private static int growStep = 1024 * 4;
	private HttpURLConnection connection = null;
	private byte[] buffer = new byte[initialBufferSize];
	private int length = 0;
	private int capacity = initialBufferSize;

	private void grow() {
		// Called after every stored byte, so the buffer keeps at least one free slot: when length
		// reaches 24576, capacity becomes 28672.
		if (this.length == this.capacity) {
			int i;
			this.capacity += growStep;
			byte[] temp = new byte[this.capacity];
			for (i = 0; i < this.length; ++i) {
				temp[i] = buffer[i];
			}
			this.buffer = temp;
		}
	}

	public void disconnect() {
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
		}
	}

	public boolean connect(int timeout) {
		boolean bRet = false;

		if (this.connection != null) {
			try {
				this.connection.setConnectTimeout(timeout);
				this.connection.setReadTimeout(timeout * 2);
				this.connection.setRequestMethod("GET");
				this.connection.setDoInput(true);
				this.connection.connect();
				this.length = 0;
				// length is cleared before the status check, so a non-200 reply returns false with
				// an empty buffer.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bRet = true;
				}
			} catch (Exception e) {
				Log.e("CNHttpSession", e.toString());
			}
		}

		return bRet;
	}
	
	public boolean open(String url){

		
		boolean bRet=false;
		if(connection==null){

			Log.e("CNHttpSession", "Open="+url);
			
			try{
				URL mUrl = new URL(url);
	
				connection = (HttpURLConnection) mUrl.openConnection();
				bRet=true;	
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return bRet;
	}

	public int getLength()
	{
		return this.length;
	}

	public byte[] getBytes() {
		return this.buffer;
	}

	public void readResponse() {
		// Read errors are swallowed, leaving whatever bytes had already arrived in the buffer.
		try {
		  if (this.connection != null) {
		      this.connection.setConnectTimeout(100000);  
		      this.connection.setReadTimeout(200000);
		      
			  BufferedInputStream reader = new BufferedInputStream( connection.getInputStream(),1024*64);
		  do {
			  int value = reader.read();
			  if(value==-1) break;      
			  this.buffer[this.length++]=(byte)value;
			  this.grow();
		  }while(true);	
		  reader.close();
		  }
		} catch (Exception e) {
			
		}
	}
}
