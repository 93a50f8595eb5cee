/*
 * Adds each given label to the watchlist in the background after the base class logs in, then
 * broadcasts OK or the error message.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTaskWatchListAdd extends AHttpTask {

  private static final Logger log = LoggerFactory.getLogger(HttpTaskWatchListAdd.class);

  public HttpTaskWatchListAdd(Context context) {
    super(context);
  }

  @Override
  public boolean isPublicRequest() {
    return false;
  }

  protected Status process(String... params) {
    Status status;
    try {
      // Each label gets its own call, in order. The first failure ends the loop, so labels before
      // it were already sent and later ones were not. With no params the loop does nothing and the
      // result is OK.
      for (String label : params) {
        getClient().addToWatchList(label);
      }
      status = Status.OK;
    } catch (Exception e) {
      log.error("Problem when adding labels to watchlist", e);
      status = Status.ERROR;
      setData(e.getMessage());
    }
    return status;
  }

  @Override
  protected void onPostExecute(Status status) {
    Intent i = new Intent();
    if (status == Status.OK) {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_OK);
    } else {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_ERROR);
      i.putExtra("data", (String) getData());
    }
    getContext().sendBroadcast(i);
  }
}
