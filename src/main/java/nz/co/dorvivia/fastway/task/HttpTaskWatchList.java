/*
 * Fetches the watchlist in the background after the base class logs in, then broadcasts either the
 * item list or the error message.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import nz.co.dorvivia.fastway.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTaskWatchList extends AHttpTask {

  private static final Logger log = LoggerFactory.getLogger(HttpTaskWatchList.class);

  public HttpTaskWatchList(Context context) {
    super(context);
  }

  @Override
  public boolean isPublicRequest() {
    return false;
  }

  protected Status process(String... params) {
    Status status;
    try {
      ArrayList<Client.WatchlistItem> items = getClient().getWatchList();
      status = Status.OK;
      // The list is kept on the task so that onPostExecute can attach it; onPostExecute runs on
      // the UI thread once process returns.
      setData(items);
    } catch (Exception e) {
      log.error("Problem when retrieving watchlist items", e);
      status = Status.ERROR;
      setData(e.getMessage());
    }
    return status;
  }

  @Override
  protected void onPostExecute(Status status) {
    Intent i = new Intent();
    if (status == Status.OK) {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_OK);
      // Both branches use the "data" key, so a receiver must check the action to know whether it
      // holds the list or a message.
      i.putExtra("data", (ArrayList<Client.WatchlistItem>) getData());
    } else {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ERROR);
      i.putExtra("data", (String) getData());
    }
    getContext().sendBroadcast(i);
  }
}
