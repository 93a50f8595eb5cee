/*
 * Orders a pickup in the background after the base class logs in, because the request is not
 * public. It then reports the outcome as a broadcast whose action says OK or error.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTaskPickup extends AHttpTask {

  private static final Logger log = LoggerFactory.getLogger(HttpTaskPickup.class);

  public HttpTaskPickup(Context context) {
    super(context);
  }

  @Override
  public boolean isPublicRequest() {
    return false;
  }

  protected Status process(String... params) {
    Status status;
    try {
      // Expects date, time and parcels in that order. With fewer than three params the index
      // throws, and the catch below turns it into ERROR.
      String date = params[0];
      String time = params[1];
      String parcels = params[2];
      getClient().pickup(date, time, parcels);
      status = Status.OK;
    } catch (Exception e) {
      log.error("Problem when ordering pickup", e);
      status = Status.ERROR;
      setData(e.getMessage());
    }
    return status;
  }

  @Override
  protected void onPostExecute(Status status) {
    Intent i = new Intent();
    if (status == Status.OK) {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_PICKUP_OK);
    } else {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_PICKUP_ERROR);
      i.putExtra("data", (String) getData());
    }
    getContext().sendBroadcast(i);
  }
}
