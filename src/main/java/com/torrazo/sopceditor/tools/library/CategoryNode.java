/*
 * Tree node for a named library category, where the name is the string form of the user object.
 * Lookups search only direct children, skip children that are not categories, and match on equal
 * names.
 */
package com.torrazo.sopceditor.tools.library;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class CategoryNode extends DefaultMutableTreeNode {

   public CategoryNode(String name) {
      super(name);
   }

   public String getName() {
      return getUserObject().toString();
   }

   public CategoryNode findOrCreateCategoryNode(String name) {
      return findOrCreateCategoryNode(name, true);
   }

   /**
    * When addIfMissing is false, a missing name returns null and adds no child. When it is true, a
    * new category is appended after the existing children.
    */
   public CategoryNode findOrCreateCategoryNode(String name, boolean addIfMissing) {
      for (int i = 0; i < getChildCount(); i++) {
         TreeNode child = getChildAt(i);
         if (child instanceof CategoryNode) {
            CategoryNode category = (CategoryNode) child;
            if (category.getName().equals(name)) {
               return category;
            }
         }
      }
      CategoryNode node = null;
      if (addIfMissing) {
         node = new CategoryNode(name);
         add(node);
      }
      return node;
   }
}
