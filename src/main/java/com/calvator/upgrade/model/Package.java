package com.calvator.upgrade.model;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;
import com.calvator.util.NBVersion;
import com.calvator.util.ToXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class Package represents all information found in the <code>package.xml</code>
 * file.  It can be used to check for version compatibility or to get
 * package availability information.
 * 
 *
 */
public class Package implements Comparable, ToXml
{
    /** Tag name for <code>&lt;package&gt;</code> property.  */
    public static final String TAG_PACKAGE = "package";
    
    /** Attribute name for <code>id</code> package ID property.  */
    public static final String ATTRIBUTE_ID = "id";
    
    /** Attribute name for <code>dir</code> directory property.  */
    public static final String ATTRIBUTE_DIR = "dir";
    
    /** Attribute name for <code>description</code> description property.  */
    public static final String ATTRIBUTE_DESCRIPTION = "description";
    
    /** Attribute name for <code>reboot</code> property.  */
    public static final String ATTRIBUTE_REBOOT = "reboot";
    
    /** Tag name for <code>&lt;upgradefrom&gt;</code> property.  */
    private static final String TAG_UPGRADEFROM = "upgradefrom";
    
    
    private String _path;
    private String _id;
    private String _dir;
    private String _description;
    private boolean _reboot;
    private NBVersion _version;
    private ArrayList<NBVersion> _upgradeFromVersion;
    private ArrayList<InstallSet> _installSets;
    private ArrayList<ObsoleteSet> _obsoleteSets;
    private InfoSet _infoSet;
    private DependencySet _dependencySet;
    private boolean _upgrade;
    
    /**
     * Class constructor.
     * 
     * @param path The path to the package.xml.
     * 
     * @throws UpgradeException
     */
    public Package(String path) throws UpgradeException
    {
        _path = path;
        _installSets = new ArrayList<InstallSet>();
        _obsoleteSets = new ArrayList<ObsoleteSet>();
        _infoSet = new InfoSet();
        // A null stream from a failed HTTP request is reported by load as a file error rather than
        // here.
        load(UpgradeUtils.getInputStream(_path));       
    }
    
    
    /**
     * Class constructor that reads a <code>package.xml</code> file.
     * 
     * @param file The File that represents the <code>package.xml</code>.
     * 
     * @throws UpgradeException
     */
    public Package(File file) throws UpgradeException
    {
        // Unlike the path constructor, this one leaves the info set null until an infoset element
        // is parsed, so getInfoSet can return null.
        _path = file.getAbsolutePath();
        _installSets = new ArrayList<InstallSet>();
        _obsoleteSets = new ArrayList<ObsoleteSet>();
        
        try
        {
            load(new FileInputStream(file));
        }
        catch (FileNotFoundException e)
        {
            throw new UpgradeException(e.getMessage());
        }
    }
    
    /**
     * Parses the package XML from the stream and closes it.
     * 
     * @param is
     * @throws UpgradeException
     */
    private void load(InputStream is) throws UpgradeException
    {
        // Any parse failure is wrapped in UpgradeException naming the path, and the stream is
        // closed in every case.
        try
        {
            if (is == null)
            {
                throw new UpgradeException(
                        NLS.getString("upgrade.xml.error.file", _path));
            }
            
            Document doc = XmlUtils.parse(is);
            parse(doc.getDocumentElement());
        }
        catch (SAXParseException e)
        {
            // Line and column are passed so the message can point into the bad package.xml.
            throw new UpgradeException(
                    NLS.getString("upgrade.xml.error.line", _path,
                    new Integer(e.getLineNumber()),
                    new Integer(e.getColumnNumber())), e); 
        }
        catch (SAXException e)
        {
            throw new UpgradeException(
                    NLS.getString("upgrade.xml.error", _path), e); 
        }
        catch (IOException e) 
        {
            throw new UpgradeException(
                    NLS.getString("upgrade.xml.error", _path), e); 
        }
        finally
        {
            try 
            {
                if (is != null)
                {
                    is.close();
                }
            } 
            catch (IOException e)
            {
            // A failure to close is only printed, so it never hides the parse result or the
            // exception already thrown.
            e.printStackTrace();
            }
        } 
    }
    
    
    /**
     * Returns the package ID (file name).
     * 
     * @return String The package ID.
     */
    public String getId()
    {
        return _id;
    }
    
    /**
     * Returns the sub-directory for the upgrade.
     * 
     * @return String The sub-directory for the upgrade.
     */
    public String getDirectory()
    {
        return _dir;
    }
    
    /**
     * Returns the version of this upgrade file.
     * 
     * @return NBVersion The version of the upgrade file. 
     */
    public NBVersion getVersion()
    {
        return _version;
    }
    
    /**
     * Returns the list of version that can be upgraded to this version.
     * 
     * @return ArrayList<NBVersion> The list of upgradable versions. 
     */
    public Collection<NBVersion> getUpgradableVersions()
    {
        return _upgradeFromVersion;
    }
    
    /**
     * Returns a description of this upgrade file.
     * 
     * @return String The description.
     */
    public String getDescription()
    {
        return _description;
    }
    
    /**
     * Indicates whether the upgrade requires a reboot of the appliance.
     * 
     * @return boolean true if reboot is required, false otherwise.
     */
    public boolean isRebootRequired()
    {
        return isRebootRequired(false);
    }
    
    /**
     * With checkFileSets false only the package-level reboot attribute counts; with true any
     * install set that needs a reboot also counts, but obsolete sets are never checked.
     */
    public boolean isRebootRequired(boolean checkFileSets)
    {
        // True if in overall package, or any sub-fileset. Reboot can be
        // indicated in the overall <package> element only or in the sub
        // <fileset> elements only.
        boolean rc = _reboot;
        
        // See if any <fileset> elements require reboot
        
        if (!rc && checkFileSets)
        {
            for (InstallSet is : _installSets)
            {
                if (is.isRebootRequired())
                {
                    rc = true;
                    break;
                }
            }
        }
        
        return rc;
    }
    
    /**
     * Returns the list of installation file sets contained in the 
     * <code>package.xml</code> file.
     * 
     * @return List The list of installation file sets.
     */
    public List<InstallSet> getInstallSets()
    {
        return _installSets;
    }
        
    /**
     * Returns the path to the package.xml file.
     * 
     * @return String The package.xml path.
     */
    public String getPath()
    {
        return _path;
    }
    
    /**
     * Returns an MD5 hash string for a specified package file.
     * 
     * @param filename The package file whose MD5 hash string should be returned.
     * @return The MD5 hash string or null if no matching file is found.
     */
    public String getMD5(String filename)
    {
        // Returns the hash of the first match, or null for a null name or no match.
        String md5 = null;
        
        if (filename != null)
        {            
            for (InstallSet installSet : _installSets)
            {
                for (InstallFile installFile : installSet.getFiles())
                {
                    // Files are looked up by order and name joined with a slash, so a file named
                    // a.rpm in the set with order 2 is found as 2/a.rpm.
                    String fileSetName = 
                        installSet.getOrder() + "/" + installFile.getName();
                    
                    if (fileSetName.equals(filename))
                    {
                        md5 = installFile.getMD5();
                        break;
                    }
                }
                
                if (md5 != null)
                {
                    break;
                }
            }
        }
        
        return md5;
    }
    
    /**
     * Returns the InfoSet of this package.
     * 
     * @return InfoSet object.
     */
    public InfoSet getInfoSet()
    {
        return _infoSet;
    }
    
    /**
     * Compares the Package that currently installed on the appliance and
     * determines whether this package is an upgrade.
     * 
     * @param installedPkg The currently installed Package.
     * @return boolean True if this Package is an upgrade of the supplied 
     *         Package, false otherwise.
     */
    public boolean isUpgradeFor(Package installedPkg)
    {
        boolean upgradeTo = false;
        
        // Packages with different IDs are never upgrades of each other, and a null installed
        // package always gives false.
        if (installedPkg != null && getId().equals(installedPkg.getId()))
        {
            // The upgrade version must be higher than the currently installed 
            // one 
            if (getVersion().compareTo(installedPkg.getVersion(), true) > 0)
            {
                // Checking for upgradable versions raises the bar if upgrading
                // from certain versions is explicitly specified
                
                if ((_upgradeFromVersion != null) && (_upgradeFromVersion.size() > 0))
                {
                    for (NBVersion version : _upgradeFromVersion)
                    {
                        if (version.compareTo(installedPkg.getVersion(), true) <= 0)
                        {
                            upgradeTo = true;
                            break;
                        }
                    }
                }
                else
                {
                    upgradeTo = true;
                }
            }
        }
        
        return upgradeTo;
    }
        
    /**
     * Sets the upgrade status.
     * @param upgrade
     */
    public void setUpgradeStatus(boolean upgrade)
    {
        _upgrade = upgrade;
    }
    
    /**
     * Returns the upgrade status.
     * 
     * @return
     */
    public boolean getUpgradeStatus()
    {
        return _upgrade;
    }
    
    /**
     * Loads package info from the package.xml file.
     * 
     * @param root Root XML node.
     * @throws UpgradeException
     */
    private void parse(Element root) throws UpgradeException
    {
        // The root must be package and must carry id, dir and description; reboot is optional and
        // counts only when it equals yes, ignoring case.
        if (root != null && root.getTagName().equals(TAG_PACKAGE))
        {
            if (root.hasAttribute(ATTRIBUTE_ID))
            {   
                _id = root.getAttribute(ATTRIBUTE_ID);
            }
            else
            {
                throw new UpgradeException(
                        NLS.getString("package.xml.error.id", _path));
            }

            if (root.hasAttribute(ATTRIBUTE_DIR))
            {   
                _dir = root.getAttribute(ATTRIBUTE_DIR);
            }
            else
            {
                throw new UpgradeException(
                        NLS.getString("package.xml.error.dir", _path));
            }
            
            if (root.hasAttribute(ATTRIBUTE_DESCRIPTION))
            {   
                _description = root.getAttribute(ATTRIBUTE_DESCRIPTION);
            }
            else
            {
                throw new UpgradeException(
                        NLS.getString("package.xml.error.description",_path));
            }
            
            if (root.hasAttribute(ATTRIBUTE_REBOOT))
            {   
                String rebootAttr = root.getAttribute(ATTRIBUTE_REBOOT);
                if (rebootAttr != null)
                {
                    _reboot = rebootAttr.equalsIgnoreCase("yes");
                }
            }
            
            boolean hasVersion = false;
            NodeList children = root.getChildNodes();
            // Only direct children are examined, and unknown element names are skipped.
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if ("version".equals(child.getNodeName()))
                {
                    hasVersion = true;
                    // If several version elements appear, the last one wins.
                    _version = loadVersion(child, "package.xml.error.bad_version");
                }
                else if ("upgradefrom".equals(child.getNodeName()))
                {
                    // A later upgradefrom element replaces the earlier list instead of adding to
                    // it.
                    _upgradeFromVersion = loadUpgradeVersions(child, "package.xml.error.bad_version");
                }
                else if ("fileset".equals(child.getNodeName()))
                {
                    // There can be multiple FileSets, so add it to the list
                    
                    _installSets.add(loadInstallSet(child));
                }
                else if ("dependencyset".equals(child.getNodeName()))
                {
                    // Currently ignoring the DependencySet
                    
                    _dependencySet = loadDependencySet(child);
                }
                else if ("obsoleteset".equals(child.getNodeName()))
                {
                    // There can be multiple ObsoleteSets, so add it to the list
                    
                    _obsoleteSets.add(loadObsoleteSet(child));
                }
                else if ("infoset".equals(child.getNodeName()))
                {
                    // A later infoset element replaces the earlier one.
                    _infoSet = loadInfoSet(child);
                }
            }
            
            // The version element is mandatory, checked only after all children are read.
            if (!hasVersion)
            {
                throw new UpgradeException(
                        NLS.getString("package.xml.error.bad_version", _path));
            }
        }
        else
        {
            throw new UpgradeException(
                    NLS.getString("package.xml.error.root", _path));
        }
    }
    
    
    /**
     * Process the &lt;version&gt; node.
     * 
     * @param versionNode   XML version node.
     * @param exceptionText  exception text to throw.
     * @return
     * @throws UpgradeException
     */
    private NBVersion loadVersion(Node versionNode, String exceptionText) 
        throws UpgradeException
    {
        NBVersion nbVersion = null;
        NamedNodeMap attrs = versionNode.getAttributes();
        
        if (attrs != null)
        {
            final String version = XmlUtils.getXmlAttribute(attrs, "value");
            if (version != null)
            {
                String build = XmlUtils.getXmlAttribute(attrs, "build");
                // A missing build attribute or a build of * both become an empty build.
                if (build == null || build.equals("*"))
                {
                    build = "";
                }
                
                // Create the NBVersion <major>.<minor>.<maint>
                StringTokenizer st = new StringTokenizer(version, ".");
                if (st.countTokens() == 3)
                {
                    // Parse the complete version string
                    
                    final String major = st.nextToken();
                    final String minor = st.nextToken();
                    final String rev = st.nextToken();
                    nbVersion = new NBVersion(major, minor, rev, build);
                }
                else
                {
                    throw new UpgradeException(
                            NLS.getString(exceptionText, _path));      
                }
            }
            else
            {
                throw new UpgradeException(
                        NLS.getString(exceptionText, _path));
            }
        }
        else
        {
            throw new UpgradeException(NLS.getString(exceptionText, _path));
        }
        
        return nbVersion;
    }
    
    /**
     * Process the upgradefrom node.
     * 
     * @param upgradeNode   XML upgradefrom node.
     * @param exceptionText  exception text to throw.
     * @return
     * @throws UpgradeException
     */
    private ArrayList<NBVersion> loadUpgradeVersions(Node upgradeNode, String exceptionText)
    throws UpgradeException
    {
        ArrayList<NBVersion> versions = new ArrayList<NBVersion>();
        
        NodeList children = upgradeNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if ("version".equals(child.getNodeName()))
            {
                versions.add(loadVersion(child, exceptionText));
            }
        }
        
        return versions;
    }
    
    /**
     * Process the fileset node.
     * 
     * @param fileSetNode   XML fileset node.
     * @return
     * @throws UpgradeException
     */
    private InstallSet loadInstallSet(Node fileSetNode)
        throws UpgradeException
    {
        InstallSet fileSet = new InstallSet();
        
        if ("fileset".equals(fileSetNode.getNodeName()))
        {   
            NamedNodeMap attrs = fileSetNode.getAttributes();
            // Reboot and order are optional here; the set keeps reboot false and order 0 when they
            // are absent.
            String rebootAttr = XmlUtils.getXmlAttribute(attrs, "reboot", true);
            String orderAttr = XmlUtils.getXmlAttribute(attrs, "order", true);
            
            if (rebootAttr != null)
            {
                fileSet.setRebootRequired(rebootAttr.equalsIgnoreCase("yes"));
            }
            
            if (orderAttr != null)
            {
                try
                {
                    // A non-numeric order fails the whole package load.
                    fileSet.setOrder(Integer.parseInt(orderAttr));
                }
                catch (Exception e)
                {
                    throw new UpgradeException(
                            NLS.getString("package.xml.error.bad_order", _path));
                }
            }
            
            NodeList children = fileSetNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if ("file".equals(child.getNodeName()))
                {
                    // A file element whose type is not RPM loads as null and is still added to the
                    // list.
                    fileSet.addFile(loadInstallFile(child));
                }
            }
        }
        
        return fileSet;
    }
    
    /**
     * Process the file node.
     * 
     * @param fileNode  XML file node.
     * @return
     * @throws UpgradeException
     */
    private InstallFile loadInstallFile(Node fileNode)
        throws UpgradeException
    {
        InstallFile installFile = null;
        
        try
        {
            NamedNodeMap attrs = fileNode.getAttributes();
            
            final String nameAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_NAME);
            final String typeAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_TYPE);
            final String sizeAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_SIZE);
            final String md5Attr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_MD5);
            
            // A missing type attribute throws inside the try block and is reported as a bad file;
            // a non-numeric size is reported the same way.
            if (UpgradeFileType.RPM.toString().equals(typeAttr.toUpperCase()))
            {
                installFile = new InstallFile(nameAttr, UpgradeFileType.RPM, 
                        Integer.parseInt(sizeAttr), md5Attr);
            }
            // If any new file types are added, then we can process by type 
        }
        catch (Exception e)
        {           
            throw new UpgradeException(
                    NLS.getString("package.xml.error.bad_file", _path));
       
        }
        
        return installFile;
    }
    
    /**
     * Process the infoset node.
     * 
     * @param infoSetNode   XML infoset node.
     * @return
     * @throws UpgradeException
     */
    private InfoSet loadInfoSet(Node infoSetNode)
        throws UpgradeException
    {
        InfoSet infoSet = new InfoSet();
        
        if (InfoSet.TAG_INFOSET.equals(infoSetNode.getNodeName()))
        {
            NodeList children = infoSetNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if ("file".equals(child.getNodeName()))
                {
                    infoSet.addFile(loadInfoFile(child));
                }
            }
        }
        
        return infoSet;
    }
    
    /**
     * Process the InfoFile node.
     * 
     * @param fileNode  XML infofile node.
     * @return
     * @throws UpgradeException
     */
    private InfoFile loadInfoFile(Node fileNode)
        throws UpgradeException
    {
        InfoFile infoFile = null;
        
        try
        {
            NamedNodeMap attrs = fileNode.getAttributes();
            
            String nameAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_NAME);
            // The type attribute is read but ignored, and info files are always typed INFO.
            XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_TYPE);
            String displayAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_DISPLAY);
            infoFile = new InfoFile(nameAttr, UpgradeFileType.INFO, displayAttr);
        }
        catch (Exception e)
        {           
            throw new UpgradeException(
                    NLS.getString("package.xml.error.bad_file", _path));    
        }
        
        return infoFile;
    }
    
    /**
     * Process the obsoleteset node.
     * 
     * @param obsoleteSetNode   XML obsoleteset node.
     * @return
     * @throws UpgradeException
     */
    private ObsoleteSet loadObsoleteSet(Node obsoleteSetNode)
        throws UpgradeException
    {
        ObsoleteSet fileSet = new ObsoleteSet();
        
        if (ObsoleteSet.TAG_OBSOLETESET.equals(obsoleteSetNode.getNodeName()))
        {    
            NamedNodeMap attrs = obsoleteSetNode.getAttributes();
            String rebootAttr = XmlUtils.getXmlAttribute(attrs, "reboot", true);
            String orderAttr = XmlUtils.getXmlAttribute(attrs, "order", true);
            
            if (rebootAttr != null)
            {
                fileSet.setRebootRequired(rebootAttr.equalsIgnoreCase("yes"));
            }
            
            if (orderAttr != null)
            {
                try
                {
                    fileSet.setOrder(Integer.parseInt(orderAttr));
                }
                catch (Exception e)
                {
                    throw new UpgradeException(
                            NLS.getString("package.xml.error.bad_order", _path));
                }
            }
            
            NodeList children = obsoleteSetNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if ("file".equals(child.getNodeName()))
                {
                    // Non-RPM obsolete files come back null and are added to the set as null.
                    fileSet.addFile(loadObsoleteFile(child));
                }
            }
        }
        
        return fileSet;
    }
    
    /**
     * Process the ObsoleteFile node.
     * 
     * @param fileNode  XML obsolete file node.
     * @return
     * @throws UpgradeException
     */
    private ObsoleteFile loadObsoleteFile(Node fileNode)
        throws UpgradeException
    {
        ObsoleteFile obsoleteFile = null;
        
        try
        {
            NamedNodeMap attrs = fileNode.getAttributes();
            
            final String nameAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_NAME);
            final String typeAttr = XmlUtils.getXmlAttribute(attrs, UpgradeFile.ATTRIBUTE_TYPE);
            
            if (UpgradeFileType.RPM.toString().equals(typeAttr.toUpperCase()))
            {
                obsoleteFile = new ObsoleteFile(nameAttr, UpgradeFileType.RPM);
            }
        }
        catch (Exception e)
        {           
            throw new UpgradeException(
                    NLS.getString("package.xml.error.bad_file", _path));   
        }
        
        return obsoleteFile;
    }
    
    /**
     * Process the dependencyset node.
     * 
     * @param dependSetNode   XML dependencyset node.
     * @return
     * @throws UpgradeException
     */
    private DependencySet loadDependencySet(Node dependSetNode)
        throws UpgradeException
    {
        DependencySet dependencySet = new DependencySet();
        
        NodeList children = dependSetNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if ("depend".equals(child.getNodeName()))
            {
                NamedNodeMap attrs = child.getAttributes();
                
                try
                {
                    String idAttr = XmlUtils.getXmlAttribute(attrs, "id");
                    
                    NodeList versions = child.getChildNodes();
                    if ((versions != null) && (versions.getLength() > 0))
                    {
                        // Only the first child node is checked, so whitespace before the version
                        // element causes the dependency to be skipped silently.
                        Node version = versions.item(0);
                        if ("version".equals(version.getNodeName()))
                        {
                            dependencySet.put(idAttr, 
                                    loadVersion(version, "package.xml.error.error_depend"));
                        }
                    }
                }
                catch (Exception e)
                {           
                    // Any failure, including a bad version, is reported with the single dependency
                    // error message.
                    throw new UpgradeException(
                            NLS.getString("package.xml.error.error_depend", _path));    
                }
            }
        }

        return dependencySet;
    }
    
   
    
    /**
     * Packages have no ordering; always returns 0.
     */
    public int compareTo (Object o) 
    {
        // Always returns 0, so sorting leaves packages in their original order.
        return 0;
    }
    
    /**
     * Only the identifying attributes are written; versions and sets are left out.
     */
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + TAG_PACKAGE + " " +
                  ATTRIBUTE_ID + "=\"" + XmlUtils.encodeToXml(getId()) + "\" " +
                  ATTRIBUTE_DIR + "=\"" + XmlUtils.encodeToXml(getDirectory()) + "\" " +
                  ATTRIBUTE_DESCRIPTION + "=\"" + XmlUtils.encodeToXml(getDescription()) + "\"" +
                  ">");

        sb.append("</" + TAG_PACKAGE + ">");
        
        return sb.toString();
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("Package:\n");
        sb.append("    id:           " + _id + "\n");
        // Throws NullPointerException if no version was loaded, but parse never lets that happen
        // after a successful construction.
        sb.append("    version:      " + _version.toString() + "\n");
        sb.append("    dir:          " + _dir + "\n");
        sb.append("    description:  " + _description + "\n");
        return sb.toString();
    }
}
