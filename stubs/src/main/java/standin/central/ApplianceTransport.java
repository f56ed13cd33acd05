// Stand-in for the central server's bot service, the route by which the server runs the console's
// mass-configuration requesters on its appliances (not rebuilt): each appliance's XML queries and
// writes go to an appliance store (standin.appliance.ApplianceStore) that the server keeps for it.
// The appliances of the seed are also served over HTTP on 127.0.0.1 from their stores
// (standin.appliance.ApplianceServer), for the requests that go to an appliance's address.
package standin.central;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.calvator.net.url.AbstractHttpResult;
import com.calvator.net.url.FileUploadJob;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.request.RequestTransport;
import com.calvator.request.Requester;
import com.calvator.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.appliance.ApplianceServer;
import standin.appliance.ApplianceStore;

/**
 * Runs requesters against the stores of the model's appliances, each seeded from
 * standin/appliance.xml: at start for the appliances of the model, the first time it is asked
 * for an appliance added later.
 */
public class ApplianceTransport implements RequestTransport
{
    private final CentralModel _model;
    private final Map<String, ApplianceStore> _stores = new HashMap<String, ApplianceStore>();
    /** the web servers of the model's appliances */
    private final List<ApplianceServer> _servers = new ArrayList<ApplianceServer>();

    /**
     * Serves each appliance of the model over HTTP on 127.0.0.1 at the port of its host (0: a
     * free port), which its host then names, and takes in the enclosures and sensors its store
     * holds as the appliance's pods and sensors.
     */
    public ApplianceTransport(CentralModel model) throws IOException
    {
        _model = model;
        List<BotImpl> bots = new ArrayList<BotImpl>();
        synchronized (model)
        {
            for (Device d : model.devices)
            {
                if (d instanceof BotImpl && ((BotImpl)d).getHost() != null)
                {
                    bots.add((BotImpl)d);
                }
            }
        }
        for (BotImpl bot : bots)
        {
            ApplianceStore store = new ApplianceStore();
            _stores.put(bot.getId(), store);
            ApplianceServer server = new ApplianceServer(store, bot.getHost().getPort());
            _servers.add(server);
            bot.setHost(new HostImpl("127.0.0.1", "", server.getPort(), false, false));
            try
            {
                model.readAppliance(bot, RaptorParser.parseVariableSet(store.toXml()));
            }
            catch (ParserException e)
            {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /** Stops the appliances' web servers. */
    public void stop()
    {
        for (ApplianceServer server : _servers)
        {
            server.stop();
        }
    }

    /** @return the appliance at the requester's host, or null */
    private BotImpl findBot(Requester req)
    {
        Host host = req.getHost();
        synchronized (_model)
        {
            for (Device d : _model.devices)
            {
                Host h = d instanceof BotImpl ? ((BotImpl)d).getHost() : null;
                if (h != null && h.getHostString().equals(host.getHostString()) && h.getPort() == host.getPort())
                {
                    return (BotImpl)d;
                }
            }
        }
        return null;
    }

    /** @return the store of the appliance at the requester's host, or null for an unknown host */
    synchronized ApplianceStore getStore(Requester req)
    {
        Bot bot = findBot(req);
        if (bot == null)
        {
            return null;
        }
        try
        {
            if (!_stores.containsKey(bot.getId()))
            {
                _stores.put(bot.getId(), new ApplianceStore());
            }
            return _stores.get(bot.getId());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public HttpResult doXmlRequest(Requester req, boolean query, String request)
    {
        ApplianceStore store = getStore(req);
        if (store == null)
        {
            return new Result(req, "/xmlQuery", -2, null);
        }
        return new Result(req, query ? "/xmlQuery" : "/xmlWrite", 200, query ? store.query(request) : store.write(request));
    }

    /**
     * The stores keep variables only: other pages of an appliance are not found, but for the test
     * of an alert action (ACT_ID=id), which the store logs.
     */
    public HttpResult doRequest(Requester req, boolean post, String page, String args)
    {
        ApplianceStore store = getStore(req);
        String action = args != null && args.startsWith("ACT_ID=") ? args.substring(7) : null;
        if (store != null && page.equals("/testalertact") && action != null && store.get(action) != null)
        {
            store.log("system", "info", "test alert action " + action);
            return new Result(req, page, 200, "OK\n");
        }
        return new Result(req, page, store == null ? -2 : 404, null);
    }

    /** @return -1: the stores do not keep the time their configuration changed */
    public long getBotConfigTime(Requester req)
    {
        return -1;
    }

    public String getBotModel(Requester req)
    {
        Bot bot = findBot(req);
        return bot == null ? null : bot.getModel();
    }

    /** The stores hold no images. */
    public Pair<byte[], Long> getBotImage(Requester req, String imagePath)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs an upload job at once: posts a form to the page of the appliance at its address. A
     * firmware upgrade names the directory of its images, its root and boot image, then the user
     * and password to log on with, and sends the images as upgrade_0 and upgrade_1; other jobs
     * give each field with its contents. An upgrade's job ends when the appliance answers again
     * after the reboot the upgrade starts (for up to a minute).
     */
    public HttpResult addFileUploadBotJob(String botId, String request, Pair[] args, String requestKey, String requestName, String requestGroup)
    {
        Host host = null;
        synchronized (_model)
        {
            for (Device d : _model.devices)
            {
                Host h = d instanceof BotImpl ? ((BotImpl)d).getHost() : null;
                if (h != null && h.getBotId().equals(botId))
                {
                    host = h;
                }
            }
        }
        if (host == null)
        {
            throw new IllegalArgumentException("no appliance " + botId);
        }
        FileUploadJob upload;
        try
        {
            upload = new FileUploadJob(host.createURL(request));
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
        if (request.equals("/cgi-bin/nbUpgradeCGI"))
        {
            for (int i = 1; i <= 2 && args[i].first != null; i++)
            {
                upload.add("upgrade_" + (i - 1), new File((String)args[0].first, (String)args[i].first));
            }
            upload.setUser((String)args[3].first);
            upload.setPassword((String)args[4].first);
        }
        else
        {
            for (Pair arg : args)
            {
                upload.add((String)arg.first, (byte[])arg.second);
            }
        }
        upload.run();
        for (int i = 0; i < 600 && upload.isSuccess() && request.equals("/cgi-bin/nbUpgradeCGI") && !answers(host); i++)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return upload.getHttpResult();
    }

    /** @return whether the appliance at the host answers */
    private static boolean answers(Host host)
    {
        try
        {
            return ((HttpURLConnection)host.createURL("/xmlQuery").openConnection()).getResponseCode() == 200;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** A reply of a store: status -2 (cannot connect) for a host the server does not know. */
    private static class Result extends AbstractHttpResult
    {
        private final byte[] _body;
        private final InputStream _in;

        Result(Requester req, String page, int status, String body)
        {
            super(url(req, page), status);
            _body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            _in = _body == null ? null : new ByteArrayInputStream(_body);
        }

        private static URL url(Requester req, String page)
        {
            try
            {
                return req.getHost().createURL(page);
            }
            catch (MalformedURLException e)
            {
                throw new IllegalArgumentException(e);
            }
        }

        public String getHeader(String name)
        {
            return "Content-Length".equalsIgnoreCase(name) && _body != null ? Integer.toString(_body.length) : null;
        }

        public InputStream getInputStream()
        {
            return _in;
        }

        public byte[] getResult()
        {
            return _body;
        }

        public Throwable getThrowable()
        {
            return null;
        }

        public String getUser()
        {
            return null;
        }
    }
}
