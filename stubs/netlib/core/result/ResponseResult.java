// Stand-in for the HTTP layer's result: the answer's JSON.
package netlib.core.result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseResult extends JSONObject {
    public ResponseResult(String body) throws JSONException {
        super(body);
    }
}
