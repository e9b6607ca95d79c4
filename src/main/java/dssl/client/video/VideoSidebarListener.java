package dssl.client.video;

import dssl.client.restful.Template;

/**
 * Hears the templates panel: a template chosen, about to be edited, or removed.
 */
public interface VideoSidebarListener {
    void onTemplateSelected(Template template);

    void onTemplateEditing(int templateId);

    void onTemplateRemoved(int templateId);
}
