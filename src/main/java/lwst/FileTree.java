/*
 * Builds a Swing tree of the files under a folder whose names contain a given text, ignoring case,
 * and offers expand, collapse, search and folder-choosing helpers. GetTree puts a node holding the
 * root string above the recursive folder node from FileNode, expands everything and attaches a
 * drag handler. GetSelectedPath later turns the selected node's path back into a file path. The
 * static includePath flag, set by GetTree, decides whether file nodes hold full paths and whether
 * a selected leaf's own text is returned.
 */
package lwst;

import Common.LMessage;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FileTree extends JTree {
  public JTree tree = null;
  /**
   * Static, so shared by every instance and by the static FileNode; the latest GetTree call
   * decides its value.
   */
  static boolean includePath;

  /**
   * Returns null for an empty root, for a folder with no matching files (showing a message only
   * when reportNoFiles is set), or on any exception.
   */
  public JTree GetTree(String fileRoot, boolean fullPath, String fileMatch, boolean reportNoFiles) {
    DefaultMutableTreeNode treeNode;

    try {
      includePath = fullPath;
      if (fileRoot.length() == 0) {
        return null;
      }
      // The top node holds the root string as given, above a node named only by the folder's last
      // name, so the folder appears twice at the start of every path.
      treeNode = new DefaultMutableTreeNode(fileRoot);
      File rootFile = new File(fileRoot);
      DefaultMutableTreeNode rootFolderNode = FileNode(rootFile, fileMatch);
      if (rootFolderNode == null) {
        if (reportNoFiles) {
          JOptionPane.showMessageDialog(null, "No Files to List");
        }
        return null;
      }
      treeNode.add(rootFolderNode);
    }
    catch (Exception e) {
      LMessage.ExceptionError("Fatal FileSystem error prevents Operation", e, true);
      return null;
    }
    tree = new JTree(treeNode);
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
    Expand(tree);

    tree.setDragEnabled(true);
    tree.setTransferHandler(new JTreeTransferHandler(this,fileRoot)); //  handles the dragging from the jtree

    return tree;
  }

//  create a top level node for the argument file File object 'f'
//  walks the directory structure creating file children branches
  public static DefaultMutableTreeNode FileNode(File f, String match) {

    try {
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(f.getName());
      // listFiles returns null for a non-folder or on an I/O error; the resulting exception is
      // caught and that node is dropped.
      File[] fileList = f.listFiles();

      for (int ct = 0; ct < fileList.length; ct++) {
        if (fileList[ct].isFile()) {
          String fileName = fileList[ct].getName();
          // Case-insensitive substring test: for example, match "txt" keeps "Notes.TXT".
          int matchIndex = fileName.toUpperCase().indexOf(match.toUpperCase());
          if (match.length() == 0 || matchIndex >= 0) {
            if (includePath) {
              tn.add(new DefaultMutableTreeNode(fileList[ct].getAbsolutePath()));
            }
            else {
              tn.add(new DefaultMutableTreeNode(fileName));
            }
          }
        }
        if (fileList[ct].isDirectory()) {
          DefaultMutableTreeNode newNode = FileNode(fileList[ct], match);
          if (newNode != null) {
            tn.add(newNode);

          }
        }
      }
      // Folders with no matching file anywhere below them are pruned, so every kept folder leads
      // to at least one file.
      if (tn.getChildCount() != 0) {
        return tn;
      }
      return null;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Searches breadth-first, starting with thenode itself, and returns the shallowest node whose
   * user object text equals nodeStr, or null.
   */
  public static DefaultMutableTreeNode FindNode(DefaultMutableTreeNode thenode, String nodeStr) {
    DefaultMutableTreeNode node = null;

    @SuppressWarnings("unchecked")
    Enumeration elements = thenode.breadthFirstEnumeration();
    while (elements.hasMoreElements()) {
      node = (DefaultMutableTreeNode) elements.nextElement();
      if (nodeStr.equals(node.getUserObject().toString())) {
        return node;
      }
    }

    return null;
  }

  /**
   * Expands every node from the model's root down.
   */
  public static void Expand(JTree tree) {
    TreePath parent = new TreePath((TreeNode) tree.getModel().getRoot());
    ExpandAll(tree, parent);

  }

  static void ExpandAll(JTree tree, TreePath parent) {

// Traverse children
    TreeNode node = (TreeNode) parent.getLastPathComponent();
    if (node.getChildCount() >= 0) {
      @SuppressWarnings("unchecked")
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        TreeNode n = (TreeNode) e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        ExpandAll(tree, path);
      }
    }

    // Expansion or collapse must be done bottom-up
    tree.expandPath(parent);

  }

  public static void Collapse(JTree tree) {
    // Collapses every node from the model's root down.
    TreePath parent = new TreePath((TreeNode) tree.getModel().getRoot());
    Collapse(tree, parent);

  }

  static void Collapse(JTree tree, TreePath parent) {

// Traverse children
    TreeNode node = (TreeNode) parent.getLastPathComponent();
    if (node.getChildCount() >= 0) {
      @SuppressWarnings("unchecked")
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        TreeNode n = (TreeNode) e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        Collapse(tree, path);
      }
    }

    // Expansion or collapse must be done bottom-up
    tree.collapsePath(parent);

  }

//*********************************************************************************
  static String ChooseFolder(String initialDirectory, String title) {

    // Returns the chosen folder's absolute path, or null when the dialog is cancelled or closed.
    // The start folder is used only when it is given and exists.
    String folder = null;

    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setDialogTitle(title);
    if (initialDirectory.length() > 0) {
      File f = new File(initialDirectory);
      if (f != null && f.exists()) {
        fileChooser.setCurrentDirectory(f);
      }
    }
    int result = fileChooser.showDialog(null, "Select");
    if (result == JFileChooser.APPROVE_OPTION) {
      File thisFile = fileChooser.getSelectedFile();
      folder = thisFile.getAbsolutePath();
    }
    return folder;
  }
//*******************************************************************************

  public String GetSelectedPath() {
    // Requires GetTree to have built tree and a selection to exist; with no selection,
    // getSelectionPath returns null.
    DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
    TreeNode[] parents = thisNode.getPath();
    // Example: with root "/data" and file "a.txt" in folder "sub", the path is "/data", "data",
    // "sub", "a.txt", which gives "/data/sub/a.txt". With includePath set, a selected leaf already
    // holds its absolute path and is returned as it is.
    String fileName = (String) ((DefaultMutableTreeNode) parents[0]).getUserObject();
    if (includePath && thisNode.isLeaf()) return (String) thisNode.getUserObject();
    for (int ct = 2; ct < parents.length; ct++) {//  node 1 repeats the root folder, so it is skipped
      fileName += "/" + ((DefaultMutableTreeNode) parents[ct]).getUserObject();
    }
    return fileName;
  }

}
