/*
 * Uploads a byte payload to a device over a plain TCP socket on port 8080 instead of HTTP.
 * doInBackground takes the URL, data and session string as three Objects and derives the host from
 * the URL. It then writes one framed message and closes the socket. onPostExecute reports the
 * result on the main thread, and no reply from the device is read.
 */
package app.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class UploadTask extends AsyncTask<Object, Void, Boolean> {
    public final CloudRequestManager api;
    public final Response.Listener successListener;
    public final Response.ErrorListener errorListener;

    public UploadTask(CloudRequestManager api, Response.Listener successListener, Response.ErrorListener errorListener){
        super();
        this.api = api;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    /**
     * Big-endian encoding, most significant byte first. For example, 300 (0x0000012C) gives {0x00,
     * 0x00, 0x01, 0x2C}.
     */
    public final byte[] intToBytes(int number){
        byte[] result = new byte[4];
        result[0] = (byte) ((number & 0xFF000000) >> 24);
        result[1] = (byte) ((number & 0x00FF0000) >> 16);
        result[2] = (byte) ((number & 0x0000FF00) >> 8);
        result[3] = (byte) (number & 0x000000FF);
        return result;
    }


    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The texts "200 OK" and "404 Error" are fixed strings and do not come from the device.
        if(result)
            successListener.onResponse("200 OK");
        else
            errorListener.onErrorResponse(new VolleyError("404 Error"));
    }


    @Override
    public Boolean doInBackground(Object... strings) {
        String url = (String)strings[0];
        byte[] data = (byte[])strings[1];
        String session = (String)strings[2];
        String ip = "";
        if(url.contains("http://"))
            ip = url.substring(7);

        if(ip.contains(":"))
            ip = ip.substring(0,ip.indexOf(":"));
        else {
            if(ip.contains("/"))
                ip = ip.substring(0, ip.indexOf("/"));
            else
                ip = ip.substring(0, ip.length());
        }

        Socket socket = null;
        try {
            byte[] size = intToBytes(data.length);
            // Without a session, the key section is 40 zero bytes. Otherwise it holds the
            // session's bytes in the platform charset, at whatever length they have.
            byte[] sessionKeyBytes = new byte[40];
            // Frame header: a fixed four-byte marker, the payload length from intToBytes, then a
            // type byte that is 1 when the URL ends in "/data" and 2 otherwise.
            byte[] header = new byte[]{ (byte)0xAA, (byte)0xBB, (byte)0xCC, (byte)0xDD, size[0],size[1],size[2],size[3], (byte)(url.endsWith("/data")?1:2) };
            socket = new Socket(ip, 8080);
            socket.setKeepAlive(true);
            socket.setSendBufferSize(500);
            socket.setSoTimeout(10000);
            Log.e("Upload", "KEEPALIVE + "+socket.getKeepAlive());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());

            if((!TextUtils.isEmpty(session)))
            {
                sessionKeyBytes = session.getBytes();
            }
            // The message is header, then key section, then data. For example, 1000 data bytes and
            // no session give 9 + 40 + 1000 = 1049 bytes.
            byte[] request = new byte[header.length + sessionKeyBytes.length + data.length];

            for(int i = 0; i < request.length; i++){
                if(i < header.length){
                    request[i] = header[i];
                }
                else{
                    if(i < header.length + sessionKeyBytes.length)
                    {
                        request[i] = sessionKeyBytes[i-header.length];
                    }
                    else{
                        // Subtracting both earlier section lengths maps the request index to the
                        // data index. With a 40-byte key, index 49 reads data[0].
                        request[i] = data[i-sessionKeyBytes.length-header.length];
                    }
                }
            }

            output.write(request);
            output.flush();
            Log.e("Upload", "DONE");
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            if(socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                }catch (IOException c){
                    c.printStackTrace();
                }
            }
            return false;
        }

        // The try block has already closed the socket, so this close runs only if it is somehow
        // still open.
        if(!socket.isClosed()){
            try {
                socket.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return true;

    }
}
