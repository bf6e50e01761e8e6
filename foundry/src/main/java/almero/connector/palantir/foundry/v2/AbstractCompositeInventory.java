/*
 * Fans inventory, extraction and property requests out to registered per-datasource inventories
 * and merges their results. Delegates must be registered before use. Listing concatenates each
 * delegate's inventory stream in order. Extraction groups items by datasource and hands each group
 * to every delegate whose datasource matches. Properties from all delegates are unioned into one
 * set, so duplicates collapse.
 */
package almero.connector.palantir.foundry.v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemInventory;
import almero.connector.datasource.DataSource;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.inventory.ExtractionResponse;
import almero.connector.inventory.InventoryConnection;
import almero.connector.property.PropertyDefinition;

/**
 * The inventory of foundry datasources.
 */
@Slf4j
public abstract class AbstractCompositeInventory implements InventoryConnection {

    /**
     * Registration order fixes the order of inventories and data sources returned.
     */
    private final List<DataSourcedInventory> delegates = new ArrayList<>();

    public void register(DataSourcedInventory extractor) {
        this.delegates.add(extractor);
    }

    @Override
    public Stream<ItemInventory> inventory() {
        return delegates.stream().flatMap(DataSourcedInventory::inventory);
    }

    @Override
    public ExtractionResponse extractItems(ExtractionRequest request) {
        // groupingBy consumes the whole request stream before any delegate is called; e.g. items
        // on datasources A, A, B form group A with 2 items and group B with 1.
        return new ExtractionResponse(
            request.getItemsToExtract()
                .collect(Collectors.groupingBy(ItemDesignator::getDataSourceIdentifier))
                .entrySet().stream().flatMap(e -> {
                    final var matchingDelegates = delegates.stream()
                        .filter(d -> d.isCurrentDatasource(e.getKey()))
                        .collect(Collectors.toList());
                    // A group with no matching delegate is only logged and adds no items to the
                    // response; nothing is thrown.
                    if (matchingDelegates.isEmpty()) {
                        log.warn("No available delegate for datasource: {}", e.getKey());
                    }
                    if (matchingDelegates.size() > 1) {
                        log.warn("Found {} available delegates for datasource for: {}", matchingDelegates.size(), e.getKey());
                    }
                    // If several delegates match, each gets its own stream over the same group, so
                    // all their items appear.
                    return matchingDelegates.stream()
                        .flatMap(delegate -> delegate.extract(e.getValue().stream().map(ItemDesignator::getItemIdentifier)));
                }));
    }

    public List<DataSource> getDataSources() {
        return delegates.stream().map(DataSourcedInventory::getDatasource).collect(Collectors.toList());
    }

    @Override
    public Set<PropertyDefinition> getProperties() {
        return delegates
                .stream()
                .map(DataSourcedInventory::getProperties)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }
}
