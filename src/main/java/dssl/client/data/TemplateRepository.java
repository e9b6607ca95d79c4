/*
 * Keeps templates in two tables, one row per template and one row per filled cell, and rebuilds
 * them as Template objects whose channel map goes from cell name to ChannelId. Loading queries on
 * ServerRepository.DB when the Maybe is subscribed. Saving and deleting build their rows first and
 * pass the table changes to ServerRepository.write. Each cell row also stores the channel's key,
 * so one delete can clear a channel from every template.
 */
package dssl.client.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import dssl.client.db.entity.TemplateChannelEntity;
import dssl.client.db.entity.TemplateEntity;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Template;
import io.reactivex.Maybe;

/** Stored templates with the channel of each cell; writes as in ServerRepository. */
public class TemplateRepository {
    private final TemplateDao templateDao;
    private final TemplateChannelsDao templateChannelsDao;

    @Inject
    public TemplateRepository(TemplateDao templateDao, TemplateChannelsDao templateChannelsDao) {
        this.templateDao = templateDao;
        this.templateChannelsDao = templateChannelsDao;
    }

    /**
     * Templates come in localId order, and each one costs one more query for its cells. An empty
     * table gives an empty list, not an empty Maybe.
     */
    public Maybe<List<Template>> loadAllTemplates() {
        return Maybe.fromCallable(() -> {
            List<Template> result = new ArrayList<>();
            for (TemplateEntity entity : templateDao.getAll()) {
                Template template = new Template(entity.localId, entity.name, entity.pattern);
                for (TemplateChannelEntity cell : templateChannelsDao.getForTemplate(entity.localId)) {
                    // The stored channelKey is not read back here; each ChannelId is rebuilt from
                    // its channel and server guids.
                    template.getChannels().put(cell.cell, new ChannelId(cell.channelGuid, cell.serverGuid));
                }
                result.add(template);
            }
            return result;
        }).subscribeOn(ServerRepository.DB);
    }

    /**
     * Each template goes through its own write call, so the list is not stored as one batch.
     */
    public void saveTemplates(List<Template> templates) {
        for (Template template : templates) saveTemplate(template);
    }

    /** Stores the template as it is now, cells included, over any earlier version. */
    public void saveTemplate(Template template) {
        TemplateEntity entity = new TemplateEntity();
        entity.localId = template.getLocalId();
        entity.name = template.getName();
        entity.pattern = template.getPattern();
        List<TemplateChannelEntity> cells = new ArrayList<>();
        for (Map.Entry<String, ChannelId> cell : template.getChannels().entrySet()) {
            // A cell with no channel gets no row, so after the save it loads as empty.
            if (cell.getValue() == null) continue;
            TemplateChannelEntity channel = new TemplateChannelEntity();
            channel.templateId = entity.localId;
            channel.cell = cell.getKey();
            channel.serverGuid = cell.getValue().server;
            channel.channelGuid = cell.getValue().channel;
            // This is the value that deleteChannelsFromAllTemplates and
            // ChannelsDao.markTemplateChannelsLost match on.
            channel.channelKey = cell.getValue().getId();
            cells.add(channel);
        }
        // Order matters here. The template row is replaced first, then all its old cell rows are
        // dropped before the current ones go in, so a cell taken out of the map does not come back
        // on load.
        ServerRepository.write(() -> {
            templateDao.insert(entity);
            templateChannelsDao.deleteForTemplate(entity.localId);
            templateChannelsDao.insert(cells);
        });
    }

    /**
     * Cell rows go before the template row. An unknown id makes both deletes no-ops.
     */
    public void deleteTemplate(int localId) {
        ServerRepository.write(() -> {
            templateChannelsDao.deleteForTemplate(localId);
            templateDao.delete(localId);
        });
    }

    /** Empties every cell that shows one of these channels (ChannelId.getId() values). */
    public void deleteChannelsFromAllTemplates(List<String> channelIds) {
        if (channelIds.isEmpty()) return;
        // The write deletes this copy, so later changes to the caller's list do not change which
        // cells are cleared.
        List<String> ids = new ArrayList<>(channelIds);
        ServerRepository.write(() -> templateChannelsDao.deleteChannels(ids));
    }
}
