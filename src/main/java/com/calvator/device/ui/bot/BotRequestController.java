package com.calvator.device.ui.bot;

import com.apc.isxc.util.Host;
import com.calvator.device.model.bot.BotDeviceAddModel;
import com.calvator.gui.RequestJob;
import com.calvator.gui.TargetedLoginDialog;
import com.calvator.request.nbc.inventory.CreateBotRequester;
import com.calvator.ssl.ConfirmSSLCertificateDialog;
import com.calvator.widgets.AbstractRequestController;
import com.calvator.widgets.RequestControllerCallback;

import java.awt.Window;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;

/** Handles creating bots. */
public class BotRequestController extends AbstractRequestController {
  /** User of the last request (null if not overridden). */
  private String lastUser;
  /** Password of the last request (null if not overridden). */
  private String lastPassword;
  /** Whether the last request trusted the bot's certificate. */
  private boolean lastTrustCertificate;

  /** Standard constructor. */
  public BotRequestController() {
    super("bot", "/com/calvator/device/ui/bot/bot.png",
          new BotDeviceAddUI());
  }

  @Override
  public void executeRequest(Window parent, Host host, Object model,
                             RequestControllerCallback callback) {

    BotDeviceAddModel bot = (BotDeviceAddModel) model;
    // The first attempt sends no credentials and does not trust the certificate. handleRequest
    // retries with whatever the user supplies.
    runRequest(parent, host, bot, null, null, false, callback);
  }

  /**
   * Runs the request to create a new bot.
   * @param window parent window
   * @param host compressbot
   * @param bot bot to create
   * @param user user (null to avoid overriding it)
   * @param password password (null to avoid overriding it)
   * @param isTrustCertificate whether to trust the bot's certificate
   * @param callback call back when done
   */
  private void runRequest(Window window, Host host, BotDeviceAddModel bot,
                          String user, String password,
                          boolean isTrustCertificate,
                          RequestControllerCallback callback) {

    CreateBotRequester req = new CreateBotRequester(host, bot.getHost(), bot.getPort(),
                                                    bot.isSSL(), isTrustCertificate);
    // These are stored before the job starts so that a later prompt can reuse them. After a
    // certificate prompt the credentials are resent, and after a login prompt the trust flag is
    // kept. They describe only the latest runRequest call.
    lastUser = user;
    lastPassword = password;
    lastTrustCertificate = isTrustCertificate;
    // Credentials are set only when both are present. Otherwise the requester keeps its own
    // defaults.
    if (user != null && password != null) {
      req.setUser(user);
      req.setPassword(password);
    }
    RequestJob job = new RequestJob(req, window, this);
    // The callback rides on the job so that handleRequest can get it back after the request
    // finishes.
    job.setUserObject(callback);
    job.start();
  }

  /**
   * Handles the result of a call to {@link #runRequest(Window, Host,
   * BotDeviceAddModel, String, String, boolean, RequestControllerCallback)}.
   * @param job job
   * @param req requester
   */
  private void handleRequest(RequestJob job, CreateBotRequester req) {
    Window window = (Window) job.getComponent();
    RequestControllerCallback callback = (RequestControllerCallback)
                                          job.getUserObject();

    // A 401 is handled before the certificate check, so the user is asked to log in before being
    // asked to trust a certificate.
    if (req.getBotHttpStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
      // We need to ask for the credentials.

      TargetedLoginDialog dialog = new TargetedLoginDialog(req.getBotHost(), false);
      dialog.setVisible(true);

      // If the dialog is cancelled, nothing is retried and the callback is never called.
      if (dialog.isOk()) {
        PasswordAuthentication info = dialog.getAuthentication();
        runRequest(window, req.getHost(), createBotDeviceAddModel(req), info.getUserName(),
                   new String(info.getPassword()), lastTrustCertificate, callback);
      }
    } else if (req.getSSLCertificate() != null) {
      // We need to ask if we should trust the certificate

      ConfirmSSLCertificateDialog dialog = new ConfirmSSLCertificateDialog(req.getBotHost(),
                                                                           req.getSSLCertificate(),
                                                                           false);
      dialog.setVisible(true);

      if (dialog.isOk()) {
        // The retry trusts the certificate and resends the credentials from the previous attempt,
        // which may be null.
        runRequest(window, req.getHost(), createBotDeviceAddModel(req), lastUser, lastPassword, true,
                   callback);
      }
    } else if (req.getBotHttpErrorMessage() != null) {
      // Cannot communicate with the bot.

      log.error(req.getBotHttpErrorMessage(), null);
    } else {
      // The callback runs only when there was no 401, no certificate to confirm and no error
      // message.
      callback.executeRequestCallback(this);
    }
  }

  private BotDeviceAddModel createBotDeviceAddModel(CreateBotRequester req) {
    // The model is rebuilt from the requester, so the retry targets the same bot host, port and
    // SSL setting as the attempt that failed.
    return new BotDeviceAddModel(req.getBotHost(), req.getBotPort(), req.isBotSSL());
  }
}
