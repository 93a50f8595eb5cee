/*
 * Resets the client and logs in again with the two given params in the background, then broadcasts
 * whether that worked. It keeps the base class's public default, so no earlier login runs.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTaskSetup extends AHttpTask {

  private static final Logger log = LoggerFactory.getLogger(HttpTaskSetup.class);

  public HttpTaskSetup(Context context) {
    super(context);
  }

  protected Status process(String... params) {
    Status status;
    try {
      // Reset comes before the login with params[0] and params[1]. A missing param throws, is
      // caught and becomes ERROR.
      getClient().reset();
      getClient().login(params[0], params[1]);
      status = Status.OK;
    } catch (Exception e) {
      log.error("Problem when doing http request on background: " + params[0], e);
      status = Status.ERROR;
      setData(e.getMessage());
    }
    return status;
  }

  @Override
  protected void onPostExecute(Status status) {
    Intent i = new Intent();
    if (status == Status.OK) {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_LOGIN_OK);
    } else {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_LOGIN_ERROR);
      // The error text goes under "message" here, not under "data" as in the other tasks.
      i.putExtra("message", (String) getData());
    }
    getContext().sendBroadcast(i);
  }
}
