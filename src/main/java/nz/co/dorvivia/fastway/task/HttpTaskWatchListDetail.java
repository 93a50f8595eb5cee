/*
 * Fetches detail entries for the first param in the background after the base class logs in, then
 * broadcasts the list or the error message.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import nz.co.dorvivia.fastway.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTaskWatchListDetail extends AHttpTask {

  private static final Logger log = LoggerFactory.getLogger(HttpTaskWatchListDetail.class);

  public HttpTaskWatchListDetail(Context context) {
    super(context);
  }

  @Override
  public boolean isPublicRequest() {
    return false;
  }

  protected Status process(String... params) {
    Status status;
    try {
      // Only params[0] is used, and extra params are ignored. With no params the index throws, and
      // the catch turns it into ERROR.
      ArrayList<Client.WatchlistItemDetail> items =
          getClient().getWatchListDetails(params[0]);
      status = Status.OK;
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
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_DETAIL_OK);
      // The cast is unchecked. It holds because process sets data to this list only on the OK path
      // and to a String otherwise.
      i.putExtra("data", (ArrayList<Client.WatchlistItemDetail>) getData());
    } else {
      i.setAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_DETAIL_ERROR);
      i.putExtra("data", (String) getData());
    }
    getContext().sendBroadcast(i);
  }
}
