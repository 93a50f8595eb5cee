package nz.co.dorvivia.fastway.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renmezo.android.Application;

import nz.co.dorvivia.fastway.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the HTTP tasks: a subclass supplies process, and isPublicRequest decides whether a
 * login runs before it. The result comes back as a Status, its payload in the task's data.
 */
public abstract class AHttpTask extends AsyncTask<String, Void, AHttpTask.Status> {

  private static final Logger log = LoggerFactory.getLogger(AHttpTask.class);

  private Context context;
  private Client client;
  private Object data;

  public Context getContext() {
    return context;
  }

  /**
   * Defaults to public, so no login runs first unless a subclass overrides this.
   */
  public boolean isPublicRequest() {
    return true;
  }

  // Requests that are not public log in first; a failed login is only logged.
  private Status processPrivate(String... params) {
    try {
      client.login();
    } catch (Exception e) {
      log.error("Problem when loging in", e);
    }
    return process(params);
  }

  private Status processPublic(String... params) {
    return process(params);
  }

  /**
   * Runs on the AsyncTask worker thread and passes params unchanged to process.
   */
  @Override
  protected Status doInBackground(String... params) {
    Status status;
    if (isPublicRequest()) {
      status = processPublic(params);
    } else {
      status = processPrivate(params);
    }
    return status;
  }

  /**
   * A failure here is only logged, so callers get no signal that login failed.
   */
  public void login() {
    try {
      getClient().login();
    } catch (Exception e) {
      log.error("Problem when loging in", e);
    }
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  enum Status {
    OK("ok"),
    ERROR("error");
    public String code;

    Status(String code) {
      this.code = code;
    }
  };

  // Kept on the task, not on the shared Status constant, so overlapping tasks keep their own data.
  public Object getData () { return this.data; }
  public void setData (Object data ) { this.data = data; }

  public AHttpTask(Context context) {
    this.context = context;
    // The client comes from the Spring context of the application. The application context must
    // therefore be the renmezo Application, or this cast throws.
    client = ((Application) context.getApplicationContext()).getSpringContext().getBean("client", Client.class);
  }

  protected abstract Status process(String... params);

}
