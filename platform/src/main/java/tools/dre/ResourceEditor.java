package tools.dre;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
* This class represents the application as a whole. It keeps track of the
* set of open files, and opens and closes files as necessary.
* This class provides a launch point for an application. OnLaunch() should be
* called (from main) to launch the application.
*/

public class ResourceEditor implements WindowFocusListener {
  public ResourceEditor() {
    // Prefs must be initialized before the keyword table and the file chooser directory, which
    // read from it.
    Prefs.Init();
    KeywordTable.init();
    initFileChooserDir();
    s_controllers = new Vector();
    m_pathMacros = new Vector();
  }

  /**
   * Methods of WindowFocusListener
   */
  public void windowGainedFocus(WindowEvent e) {
    Window w = e.getWindow();
    // Only resource frames are tracked. Focus moving to another window keeps the previous front
    // frame.
    if (w instanceof RsrcFrame) {
      s_frontFrame = (RsrcFrame) w;
    }
  }

  /**
   * Methods of WindowFocusListener
   */
  public void windowLostFocus(WindowEvent e) {
  }

  /**
   * Method to be called to launch the app. This can be overridden if
   * different behavior is desired.
   */
  public void OnLaunch() {
    // if no files were specified on the command line, then follow one
    // of the user preferences

    // One non-launch situation is if -getGlossary was specified. In this case,
    // report the glossary directory and exit.
    if (s_getGlossary) {
      // exit() calls System.exit, so none of the steps below run after these query options.
      System.out.println("GLOSSARY DIRECTORY = " + Prefs.getGlossaryDir());
      exit();
    }
    if (s_setGlossary != null) {
      Prefs.setGlossaryDir(s_setGlossary);
      System.out.println("GLOSSARY DIR SET TO = " + Prefs.getGlossaryDir());
      exit();
    }

    // if we were told to prune a glossary, do it now
    if (s_pruneGlossaryLocale != null) {
      try {
        Glossary.prune(s_pruneGlossaryLocale);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        exit();
      }
      System.out.println("PRUNED GLOSSARY: " + s_pruneGlossaryLocale);
      exit();
    }

    // The next non-launch situation is if the user passed in file names
    if (s_initialFileNames != null) {
      int num = s_initialFileNames.size();
      boolean opened = false;
      // Only the first batch flag that is set, in this order, is applied to each file.
      for (int i = 0; i < num; ++i) {
        String name = (String)s_initialFileNames.elementAt(i);
        RsrcController controller = openRsrcFile(name, false, s_interactive);
        if (controller != null) {
          opened = true;
          if (s_createTransMap) {
            controller.createTranslationMapping(false);
            System.out.println("CREATED TRANSLATION MAP for: " + name);
            closeFile(controller);
          }
          else if (s_createTransMapWithFormat) {
            controller.createTranslationMapping(true);
            System.out.println("CREATED TRANSLATION MAP for: " + name);
            closeFile(controller);
          }
          else if (s_applyTransMap) {
            controller.applyTranslationMapping(false);
            System.out.println("APPLIED TRANSLATION MAP to: " + name);
            closeFile(controller);
          }
          else if (s_format) {
            controller.doSave();
            System.out.println("FORMATTED: " + name);
            closeFile(controller);
          }
          else if (s_addToGlossary) {
            controller.addToGlossary();
            closeFile(controller);
          }
          else if (s_createGlossaryLocale != null) {
            controller.addToGlossary(s_createGlossaryLocale);
            closeFile(controller);
          }
          else if (s_exportJava != null) {
            controller.exportJava(s_exportJava);
            closeFile(controller);
          }
          else if (s_updateJava) {
            controller.updateJava();
            closeFile(controller);
          }
        }
      }

      if (!s_interactive) {
        exit();
      }

      // In batch mode a failed open has already exited in displayError. Only an interactive run
      // whose files all failed reaches the launch preference below.
      if (opened) {
        return;
      }
    }

    switch (Prefs.getLaunchPref()) {
    case Prefs.kLaunchPref_OpenLast:
      {
        // An empty last file name makes openRsrcFile return null without an error dialog, so a new
        // file is started instead.
        String file = Prefs.getString(Prefs.kKey_LastFile, "");
        if (openRsrcFile(file, false) == null) {
          openNewFile();
        }
        break;
      }

    case Prefs.kLaunchPref_OpenFileDialog:
      {
        if (!RsrcFrame.doOpen(null)) {
          openNewFile();
        }
        break;
      }

    default:
      {
        openNewFile();
      }
    }
  }

  // a place to store what's in the clipboard
  public static void setClipboardResource(DangerResource dr) {
    s_clipboardResource = dr;
  }

  public static DangerResource getClipboardResource() {
    return s_clipboardResource;
  }

  // Closes every open file.
  public static void closeAllFiles(RsrcController skip) {
    s_closingAllFiles = true;
    // Runs backwards so that controllers removed from the list during doClose do not shift the
    // ones not yet visited. The flag stops closeFile from acting on the list emptying.
    for (int i = s_controllers.size() - 1; i >= 0; --i) {
      RsrcController rc = (RsrcController)s_controllers.elementAt(i);
      rc.doClose();
    }
    s_closingAllFiles = false;
  }

  // Called when a file is closed. If no more files are visible, either
  // exit or act on the close preference.
  public static void closeFile(RsrcController rc) {
    // save the rsrc frame location.
    rc.saveLocationToPrefs();

    s_controllers.remove(rc);

    if (s_closingAllFiles)
      return;

    // if no other files open, then close the app.
    int num = s_controllers.size();
    // Hidden controllers do not keep the app alive; only a visible one stops the close preference
    // from running.
    for (int i = 0; i < num; ++i) {
      if (((RsrcController)s_controllers.elementAt(i)).isVisible()) {
        return;
      }
    }

    // in command-line mode the launch loop exits the app once every file
    // has been processed
    if (!s_interactive) {
      return;
    }

    // if no more files visible and we are in interactive mode, then
    // think about what to do.

    switch (Prefs.getClosePref()) {
    case Prefs.kClosePref_Quit:
      {
        exit();
        break;
      }
    case Prefs.kClosePref_Open:
      {
        if (!RsrcFrame.doOpen(null)) {
          s_editor.openNewFile();
        }
        break;
      }
    case Prefs.kClosePref_Prompt:
      {
        String msg = "Select whether to quit, open an existing file, or";
        msg += " start a new file.";
        String title = "Quit, Open, or New?";
        String[] options = {"Quit", "Open", "New"};
        // If the dialog is dismissed it returns -1, which takes the else branch and starts a new
        // file.
        int opt = JOptionPane.showOptionDialog(null, msg, title,
          JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
          null, options, options[0]);
        if (opt == 0) {
          exit();
        }
        else if (opt == 1) {
          if (!RsrcFrame.doOpen(null)) {
            s_editor.openNewFile();
          }
        }
        else {
          s_editor.openNewFile();
        }
        break;
      }
    }
  }

  public static void addNewWidget(int type) {
    // Does nothing until a resource frame has gained focus.
    if (s_frontFrame != null) {
      s_frontFrame.addNewWidget(type);
    }
  }

  public void handleQuit() {
    // Stops at the first file whose close is refused. Files already closed stay closed and the app
    // keeps running.
    s_closingAllFiles = true;
    for (int i = s_controllers.size() - 1; i >= 0; --i) {
      RsrcController rc = (RsrcController)s_controllers.elementAt(i);
      if (rc.isVisible()) {
        if (!rc.doClose()) {
          s_closingAllFiles = false;
          return;
        }
      }
    }
    s_closingAllFiles = false;
    // if we get here, then we allowed all visible windows to close
    exit();
  }

  // saves window locations and exits the app
  static void exit() {
    // Window positions are saved only in interactive mode. The layout frame position is not saved
    // in localizer mode.
    if (s_interactive) {
      Point p = Preview.getWindowLocation();
      Prefs.setPreviewLocation(p);
      if (!getIsLocalizerMode()) {
        p = LayoutFrame.getWindowLocation();
        Prefs.setLayoutFrameLocation(p);
      }
    }

    System.exit(0);
  }

  public void openedFile(RsrcController rsrcController) {
    // close all existing files
    if (!Prefs.getAllowMultipleFiles()) {
      closeAllFiles(rsrcController);
    }

    int num = s_controllers.size();
    // Each new frame is offset 20 pixels from the most recently added one; a frame at (100, 100)
    // puts the next at (120, 120).
    if (num > 0) {
      RsrcController last = (RsrcController)s_controllers.elementAt(num - 1);
      Point p = last.getLocation();
      if (p != null) {
        p.x += 20;
        p.y += 20;
        rsrcController.setLocation(p);
      }
    }
    else {
      Point p = Prefs.getRsrcFrameLocation();
      rsrcController.setLocation(p);
    }
    rsrcController.setVisible(true);
    // The controller is added only after it is positioned and shown, so the offset above is taken
    // from the previous file.
    s_controllers.add(rsrcController);
  }

  public void openNewFile() {
    RsrcController rsrcController;
    try {
      rsrcController = new RsrcController();
    }
    catch (Exception e) {
      displayError("A new file could not be created: " + e.getMessage());
      return;
    }
    openedFile(rsrcController);
  }

  public RsrcController openRsrcFile(File file, boolean pushIntoRecent) {
    return openRsrcFile(file, pushIntoRecent, true);
  }

  public RsrcController openRsrcFile(File file, boolean pushIntoRecent,
        boolean showStrings) {
    RsrcController rsrcController;
    try {
      rsrcController = new RsrcController(file, showStrings);
    }
    catch (Exception e) {
      // A null message would show only "null" in the dialog, so the stack trace is printed as
      // well.
      if (e.getMessage() == null) {
        e.printStackTrace();
      }
      displayError("The file could not be opened: " + e.getMessage() );
      return null;
    }
    openedFile(rsrcController);

    // push the path into the recent files menu
    if (pushIntoRecent && Prefs.addRecentFile(file.getAbsolutePath(),
      file.getName())) {
      updateRecentMenu();
    }
    // LastFile is recorded on every successful open, whether or not the file goes into the recent
    // menu.
    Prefs.setString(Prefs.kKey_LastFile, file.getAbsolutePath());

    return rsrcController;
  }

  // call whenever the recent menu changes to inform all RsrcControllers
  public static void updateRecentMenu() {
    int num = s_controllers.size();
    for (int i = 0; i < num; ++i) {
      RsrcController controller = (RsrcController)s_controllers.elementAt(i);
      if (controller.isVisible()) {
        controller.updateRecentMenu();
      }
    }
  }

  // adds a file to the favorites menu
  public static void addToFavorites(File f) {
    if (Prefs.addFavoritesFile(f.getAbsolutePath(), f.getName())) {
      updateFavoritesMenu();
    }
  }

  // call whenever the favorites menu changes to inform all RsrcControllers
  public static void updateFavoritesMenu() {
    int num = s_controllers.size();
    for (int i = 0; i < num; ++i) {
      RsrcController controller = (RsrcController)s_controllers.elementAt(i);
      if (controller.isVisible()) {
        controller.updateFavoritesMenu();
      }
    }
  }

  public static void displayError(String msg) {
    // don't show dialog if we're not interactive
    if (s_interactive) {
      // In batch mode any error ends the process with status -1.
      JOptionPane.showMessageDialog(null, msg);
    }
    else {
      System.out.println("ERROR: " + msg);
      System.exit(-1);
    }
  }

  /**
   * Returns the first path macro expansion that is a valid file.
   * That is, if any of the path macro expansions of pathMacroFilePath
   * are valid files, then returns that file with all macros resolved.
   * Otherwise, returns pathMacroFilePath
   */
  public String getFirstValidExpansion(String pathMacroFilePath) {
    // If no expansion exists on disk, the macro path comes back unchanged, macros still in it.
    int num = s_editor.getpathMacroExpansionCount(pathMacroFilePath);
    for (int i = 0; i < num; ++i) {
      String path = s_editor.pathMacroExpand(pathMacroFilePath, i);
      File f = new File(path);
      if (f.exists()) {
        return path;
      }
    }
    return pathMacroFilePath;
  }

  /**
   * Given a file path relative to the path of the given file, open that file.
   */
  public void doOpenInclude(File original, String relativePath) {
    // Cuts the file name off the absolute path and keeps the trailing separator. For /a/b/x.rsrc
    // and "sub/y.rsrc" this gives /a/b/sub/y.rsrc.
    String path = original.getAbsolutePath();
    String name = original.getName();
    int nameLen = name.length();
    int pathLen = path.length();
    path = path.substring(0, pathLen - nameLen);

    // join the relative path to the path of the original
    // while doing this, convert '/' to the path separator
    relativePath = relativePath.replace('/', File.separatorChar);
    path = path + relativePath;
    // try to expand the path string with macros
    path = getFirstValidExpansion(path);
    openRsrcFile(path, false, true);
  }

  /**
   * Signals that the recent file should be opened.
   */
  public void doOpenRecent(int recentNum) {
    String file = Prefs.getRecentFile(recentNum);
    openRsrcFile(file, false);
  }

  /**
   * Signals that the favorites file should be opened.
   */
  public void doOpenFavorites(int favNum) {
    String file = Prefs.getFavoritesFile(favNum);
    openRsrcFile(file, false);
  }


  public RsrcController openRsrcFile(String file, boolean pushIntoRecent) {
    return openRsrcFile(file, pushIntoRecent, true);
  }

  public RsrcController openRsrcFile(String file, boolean pushIntoRecent,
        boolean showStrings) {
    // An empty name returns null quietly, with no error shown.
    if (file.length() > 0) {
      return openRsrcFile(new File(file), pushIntoRecent, showStrings);
    }
    return null;
  }

  /**
   * Returns the number of macro expansions for a given string.
   * A "path macro" will be a substring "$macroName$" that gets replaced
   * with some more specific path.
   */
  public int getpathMacroExpansionCount(String embeddedPathMacroPath) {
    // The result is the product of the counts of every macro that matches; 2 and 3 give 6. It is 1
    // when no macro matches and 0 for a null path.
    int expansion = 1;
    if (embeddedPathMacroPath == null) {
      return 0;
    }
    int num = m_pathMacros.size();
    for (int i = 0; i < num; ++i) {
      PathMacro pathMacro = (PathMacro)m_pathMacros.elementAt(i);
      if (pathMacro.willExpand(embeddedPathMacroPath)) {
        expansion *= pathMacro.pathMacroExpansionCount(embeddedPathMacroPath);
      }
    }
    return expansion;
  }

  /**
   * Replaces the path macros in embeddedPathMacroPath using the given
   * expansion index and returns the resulting path.
   */
  public String pathMacroExpand(String embeddedPathMacroPath, int expansion) {
    return pathMacroExpand(embeddedPathMacroPath, expansion, null);
  }

  /**
   * Replaces the path macros in embeddedPathMacroPath using the given
   * expansion index and returns the resulting path. If a resource file is
   * given, its locale is also expanded.
   */
  public String pathMacroExpand(String embeddedPathMacroPath, int expansion,
      ResourceFile rf) {
    getpathMacroExpansionCount(embeddedPathMacroPath);
    String path = embeddedPathMacroPath;
    int num = m_pathMacros.size();

    int totalExp = expansion;
    int thisExp = 0;

    // Walks the macros from last to first and treats the expansion index as a mixed-radix number.
    // With macros A (2 choices) and B (3 choices), index 4 gives B 4 % 3 = 1, leaves 4 / 3 = 1,
    // then gives A 1 % 2 = 1. Indexes 0 to 5 cover all six combinations once each.
    for (int i = num - 1; i >= 0; --i) {
      PathMacro pathMacro = (PathMacro)m_pathMacros.elementAt(i);
      // willExpand and the count are both taken from the unexpanded input, so earlier replacements
      // cannot change which macros take part.
      if (pathMacro.willExpand(embeddedPathMacroPath)) {
        thisExp = pathMacro.pathMacroExpansionCount(embeddedPathMacroPath);
        // expand using the mod of the totalExpansion. This guarantees that
        // the total expansion count gets properly divided across all path
        // macros that are going to expand.
        path = pathMacro.pathMacroExpand(path, totalExp % thisExp);
        // now reduce total by this thisExp so we can continue dividing
        totalExp /= thisExp;
      }
    }

    // expand locale
    if (rf != null) {
      // The locale macro always uses expansion 0. It is applied after the others and only when a
      // resource file is given.
      PathMacro localeMacro = new PathMacro("locale", rf.getLocale());
      if (localeMacro.willExpand(embeddedPathMacroPath)) {
        path = localeMacro.pathMacroExpand(path, 0);
      }
    }

    return path;
  }

  public static void main(String[] args) {
   System.setProperty("file.encoding", "UTF8"); 
    s_editor = new ResourceEditor();
    s_mode = Prefs.getEditMode();

    // parse any path macro definitions in the default macro table
    InputStream in = s_editor.getClass().getResourceAsStream("/PathMacros.txt");
    if (in != null) {
      DangerParser parser = new DangerParser(in);
      while (true) {
        String line;
        try {
          line = parser.eatToEndOfLine();
          int len = line.length();
          // Reading the macro table stops at the first line shorter than three characters, so a
          // blank line ends it. Any exception while reading also ends it.
          if (len < 3) {
            break;
          }
          // remove all trailing new line chars
          char last = line.charAt(len-1);
          while (last == '\n' || last == '\r') {
            line = line.substring(0, len-1);
            last = line.charAt(--len - 1);
          }
        }
        catch (Exception e) {
          break;
        }
        if (line != null) {
          parsePathMacroArg(line);
        }
        else {
          break;
        }
      }
      try {
        in.close();
      }
      catch (IOException e) {
      }
    }

    // parse all args
    for (int i = 0; i < args.length; ++i) {
      parseArg(args[i]);
    }

    // This is computed only after every argument is parsed. Any batch option, -G included, turns
    // off dialogs, the look and feel and the preview windows.
    s_interactive = !s_createTransMap &&
                    !s_createTransMapWithFormat &&
                    !s_applyTransMap &&
                    !s_format &&
                    !s_addToGlossary &&
                    !s_getGlossary &&
                    !s_updateJava &&
                    (s_setGlossary == null) &&
                    (s_createGlossaryLocale == null) &&
                    (s_pruneGlossaryLocale == null) &&
                    (s_exportJava == null);

    if (s_interactive) {
      try {
        if (Prefs.getUseJavaLook()) {
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        else {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
      }
      catch (Exception e) {
        System.out.println(e);
      }

      Preview.Init(args);
      LayoutFrame.createInstance();
    }
    else {
      Preview.setUsePreview(false);
    }

    s_editor.OnLaunch();
  }

  static void parseArg(String arg) {
    // Arguments that do not start with '-' or are too short are ignored silently.
    if ((arg.length() < 2) || (arg.charAt(0) != '-')) {
      return;
    }

    if (arg.equals("-nopreview")) {
      Preview.setUsePreview(false);
    }
    else if (arg.equals("-designerMode")) {
      Prefs.setEditMode(Prefs.kMode_Designer);
    }
    else if (arg.equals("-engineerMode")) {
      Prefs.setEditMode(Prefs.kMode_Engineer);
    }
    else if (arg.equals("-localizerMode")) {
      Prefs.setEditMode(Prefs.kMode_Localizer);
    }
    else if (arg.charAt(1) == 'D') {
      parsePathMacroArg(arg.substring(2, arg.length()));
    }
    else if (arg.charAt(1) == 'i') {
      parseInputArg(arg.substring(2, arg.length()));
    }
    else if (arg.charAt(1) == 'G') {
      parseGlossaryArg(arg.substring(2, arg.length()));
    }
    else if (arg.equals("-createTransMapWithFormat")) {
      s_createTransMapWithFormat = true;
    }
    else if (arg.equals("-createTransMap")) {
      s_createTransMap = true;
    }
    else if (arg.equals("-applyTransMap")) {
      s_applyTransMap = true;
    }
    else if (arg.equals("-format")) {
      s_format = true;
    }
    else if (arg.equals("-addToGlossary")) {
      s_addToGlossary = true;
    }
    else if (arg.equals("-getGlossary")) {
      s_getGlossary = true;
    }
    else if (arg.startsWith("-setGlossary:")) {
      // 13, 15 and 12 are the lengths of "-setGlossary:", "-pruneGlossary:" and "-exportJava:", so
      // the value is the text after the colon.
      s_setGlossary = arg.substring(13, arg.length());
    }
    else if (arg.startsWith("-pruneGlossary:")) {
      s_pruneGlossaryLocale = arg.substring(15, arg.length());
    }
    else if (arg.startsWith("-exportJava:")) {
      s_exportJava = arg.substring(12, arg.length());
    }
    else if (arg.equals("-updateJava")) {
      s_updateJava = true;
    }
  }

  /**
   * Args have the form: name=value and define a path macro
   */
  static void parsePathMacroArg(String arg) {
    // The argument must contain '='. The name is everything before the first '=' and the value is
    // everything after it, which may contain further '='.
    int equal = arg.indexOf("=");
    String name = arg.substring(0, equal);
    String value = arg.substring(equal + 1, arg.length());
    PathMacro macro = new PathMacro(name, value);
    s_editor.addPathMacro(macro);
  }

  /**
   * Sets the locale of the glossary to add to
   */
  static void parseGlossaryArg(String locale) {
    s_createGlossaryLocale = locale;
  }

  /**
   * Args have the form: filename and define a file to open at launch time
   */
  static void parseInputArg(String arg) {
    if (s_initialFileNames == null) {
      s_initialFileNames = new Vector();
    }
    s_initialFileNames.add(arg);
  }

  public void addPathMacro(PathMacro macro) {
    m_pathMacros.add(macro);
  }

  public static void initFileChooserDir() {
    // get the starting directory from the prefs. It is saved whenever
    // a file chooser is closed; it is not checked for existence here.
    String defaultPath = Prefs.getString(Prefs.kDefaultFilePath, "./");
    File f = new File(defaultPath);
    m_currFileChooserDir = f;
  }

  public static void updateFileChooserDir(JFileChooser fc) {
    // copy the chooser's current directory. This will
    // be the cached path for the other file choosers
    m_currFileChooserDir = fc.getCurrentDirectory();
    Prefs.setString(Prefs.kDefaultFilePath, m_currFileChooserDir.getAbsolutePath());
  }

  public static JFileChooser getFileChooser() {
    return new JFileChooser(m_currFileChooserDir);
  }

  /**
   * Static facility to find out what edit mode the app is in for things.
   */
  public static boolean getIsEngineerMode() {
    return (s_mode == Prefs.kMode_Engineer);
  }
  public static boolean getIsDesignerMode() {
    return (s_mode == Prefs.kMode_Designer);
  }
  public static boolean getIsLocalizerMode() {
    return (s_mode == Prefs.kMode_Localizer);
  }

  public static void setEditMode(int mode) {
    s_mode = mode;
  }

  public static File m_currFileChooserDir =  new File("./");
  private static DangerResource s_clipboardResource = null;
  private static Vector s_controllers;     // list of RsrcControllers
  private static Vector s_initialFileNames;// file names passed on the command line
  private static RsrcFrame s_frontFrame;   // the frontmost RsrcFrame
  private static boolean s_closingAllFiles;// guard set when closing many files

  private static boolean s_interactive;
  private static boolean s_createTransMap = false;
  private static boolean s_createTransMapWithFormat = false;
  private static boolean s_applyTransMap = false;
  private static boolean s_format = false;
  private static boolean s_addToGlossary = false;
  private static boolean s_getGlossary = false;
  private static boolean s_updateJava = false;
  private static String s_setGlossary = null;
  private static String s_exportJava = null;
  private static String s_pruneGlossaryLocale = null;
  private static String s_createGlossaryLocale = null;
  /**
   * This is replaced from Prefs at the start of main.
   */
  private static int s_mode = Prefs.kMode_Localizer;  // 0 engineer, 1 designer, 2 localizer

  Vector m_pathMacros; // list of path macros
  static ResourceEditor s_editor;
}
