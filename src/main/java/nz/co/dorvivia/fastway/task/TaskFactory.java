/*
 * Builds a new HTTP task of the requested kind and gives it the context the factory holds. Callers
 * pick a TaskType and then execute the returned task.
 */
package nz.co.dorvivia.fastway.task;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskFactory {

  private static final Logger log = LoggerFactory.getLogger(TaskFactory.class);

  private Context context;

  public Context getContext() {
    return context;
  }

  /**
   * Changing the context affects only tasks created after this call.
   */
  public void setContext(Context context) {
    this.context = context;
  }

  public TaskFactory(Context context) {
    this.context = context;
  }

  public enum TaskType {
    SETUP,
    WATCHLIST,
    WATCHLIST_DETAIL,
    WATCHLIST_ADD,
    WATCHLIST_REMOVE,
    PICKUP
  }

  public AHttpTask getTask(TaskType type) {
    AHttpTask task = null;
    // Every TaskType constant has a case, so the result is never null for a non-null type. A null
    // type makes the switch throw NullPointerException.
    switch (type) {
      case SETUP:
        task = new HttpTaskSetup(context);
        break;
      case WATCHLIST:
        task = new HttpTaskWatchList(context);
        break;
      case WATCHLIST_DETAIL:
        task = new HttpTaskWatchListDetail(context);
        break;
      case WATCHLIST_ADD:
        task = new HttpTaskWatchListAdd(context);
        break;
      case WATCHLIST_REMOVE:
        task = new HttpTaskWatchListRemove(context);
        break;
      case PICKUP:
        task = new HttpTaskPickup(context);
        break;
    }
    return task;
  }
}
