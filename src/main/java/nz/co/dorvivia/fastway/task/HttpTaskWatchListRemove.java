/*
 * Removes each given label from the watchlist in the background after the base class logs in, then
 * broadcasts OK or the error message.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTaskWatchListRemove extends AHttpTask {

  private static final Logger log = LoggerFactory.getLogger(HttpTaskWatchListRemove.class);

  public HttpTaskWatchListRemove(Context context) {
    super(context);
  }

  @Override
  public boolean isPublicRequest() {
    return false;
  }

  protected Status process(String... params) {
    Status status;
    try {
      // Removals run one label at a time, in order, and stop at the first exception. Earlier
      // labels were already sent, so an ERROR can follow a partial removal.
      for (String label : params) {
        getClient().removeFromWatchlist(label);
      }
      status = Status.OK;
    } catch (Exception e) {
      log.error("Problem when removing label to watchlist", e);
      status = Status.ERROR;
      setData(e.getMessage());
    }
    return status;
  }

  @Override
  protected void onPostExecute(Status status) {
    Intent i = new Intent();
    if (status == Status.OK) {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_OK);
    } else {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_ERROR);
      // On error the exception message, set in process, is the only extra.
      i.putExtra("data", (String) getData());
    }
    getContext().sendBroadcast(i);
  }
}
