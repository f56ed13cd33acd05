// Stand-in for the central server's store of appliance firmware, /data/swupdates (not rebuilt): the
// releases the server holds for its appliances, here the stand-in release of stubs/
// (standin/firmware on the class path, read where it is, nothing written). The console's mass
// upgrade requester (MassUpgradeWriteRequester) reads the server's fixed path
// file:///data/swupdates through java.io.File, which no setting moves and which this stand-in must
// not write to: the server's part of the upgrade is therefore run by Upgrade, the requester's own
// steps with this store in place of the fixed path.
package standin.central;

import com.apc.isxc.util.Host;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.request.AboutRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.MassUpgradeWriteRequester;
import com.calvator.request.RequestTransport;
import com.calvator.request.Requester;
import com.calvator.upgrades.RaptorVersion;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.util.IpRange;
import com.calvator.util.NBVersion;
import com.calvator.util.Pair;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The firmware the server holds, and its upgrades of the appliances.
 */
class UpdateStore
{
    private final CentralModel _model;
    /** the store's directory, and its file URL */
    private final String _dir, _url;

    UpdateStore(CentralModel model)
    {
        _model = model;
        try
        {
            _dir = new File(UpdateStore.class.getResource("/standin/firmware/master.release.nbc").toURI()).getParent();
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
        _url = "file://" + _dir;
    }

    /**
     * For the rows of an upgrade (AboutRequester): the version of the firmware the server holds
     * for the appliance's model, as the server gives it ("4.3.0 (build 200)"), or none.
     */
    void offer(Requester read)
    {
        if (!(read instanceof AboutRequester) || !read.isSuccess())
            return;
        try
        {
            Vector releases = UpgradeSystem.getKnownReleasesForThisModel(_url, ((AboutRequester)read).getModel());
            if (releases.size() > 0)
            {
                NBVersion version = NBVersion.buildNBVersion(UpgradeSystem.getInstance().getLatestRaptor(_url, false,
                    (Release)releases.elementAt(0)).getRootImgVersion());
                ((AboutRequester)read).setExtraneousData(version.getVersion() + " (build " + version.getBuildNumber() + ")");
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(getClass()).error(e.getMessage(), e);
        }
    }

    /** The requester the server runs for a write: an upgrade from this store, any other as it is. */
    MassConfigWriteRequester forServer(MassConfigWriteRequester writer)
    {
        if (!(writer instanceof MassUpgradeWriteRequester))
        {
            return writer;
        }
        Upgrade upgrade = new Upgrade(writer.getHost());
        synchronized (_model)
        {
            for (BotAuthentication auth : _model.botAuthentications)
            {
                try
                {
                    if (new IpRange(auth.getIpRange(), auth.getPortRange()).contains(writer.getHost().getHostString()))
                    {
                        upgrade.setBotAuthentication(auth);
                        break;
                    }
                }
                catch (Exception e)
                {
                    Logger.getLogger(getClass()).warn(auth + ": " + e.getMessage());
                }
            }
        }
        return upgrade;
    }

    /** MassUpgradeWriteRequester.run, with this store in place of file:///data/swupdates. */
    private class Upgrade extends MassUpgradeWriteRequester
    {
        Upgrade(Host host)
        {
            super(host);
        }

        public void run()
        {
            Host host = getHost();
            RequestTransport transport = getBotServiceRequestTransport();
            AboutRequester req = new AboutRequester(host);
            req.run();
            NbSoftUpgradeCls su = req.isSuccess() ? req.getVariable(NbSoftUpgradeCls.class) : null;
            String model = (su != null) ? su.getArchitectureId() : transport.getBotModel(this);
            try
            {
                Vector releases = UpgradeSystem.getKnownReleasesForThisModel(_url, model);
                Release defaultRelease = (releases.size() > 0) ? (Release)releases.elementAt(0) : null;
                RaptorVersion raptor = UpgradeSystem.getInstance().getLatestRaptor(_url, false, defaultRelease);
                Release rel = UpgradeSystem.getInstance().getReleaseForVersion(raptor, _url, model);
                Pair[] args = {
                    new Pair(_dir + "/" + rel.getSubDir(), null),
                    new Pair(raptor.getRootImgFile(), null),
                    new Pair(raptor.getBootImgFile(), null),
                    new Pair(botAuth.getUser(), null),
                    new Pair(botAuth.getPassword(), null)
                };
                _result = transport.addFileUploadBotJob(host.getBotId(), "/cgi-bin/nbUpgradeCGI", args, getRequestKey(), getClass().getName(), getRequestGroup());
                isSuccess = true;
                setURLReturnCode(_result.getURLReturnCode());
            }
            catch (Exception e)
            {
                Logger.getLogger(getClass()).error(NLS.getString("massconfig.upgrade.failed", host.getHostString(), e.getMessage()), e);
                isSuccess = false;
            }
        }
    }
}
