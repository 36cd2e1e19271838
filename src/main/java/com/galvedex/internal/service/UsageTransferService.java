/*
 * Resolves a transfer directory for the given config set and copies files into it. Calls need the
 * order setMediationConfiguration, init, then transfer, because configSet and directory are fields
 * shared between them.
 */
package com.galvedex.internal.service;

import com.galvedex.model.MediationConfiguration;
import com.galvedex.model.MediationConfiguration.MediationProperty;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Copies a mediation file into the transfer_directory of the config set last given.
 */
@Transactional
public class UsageTransferService {

    @Autowired
    private UsageService usageService;

    /**
     * Instance state, so the service serves one config set at a time; the last one set wins.
     */
    private List<MediationConfiguration> configSet;

    private File directory;

    public void setMediationConfiguration(List<MediationConfiguration> configSet) {
        this.configSet = configSet;
    }

    /**
     * Looks the directory up in the set, then globally. Returns true only when a path is found and
     * names an existing directory.
     */
    public boolean init() {
        String path = usageService.getPropertyValueForConfigSet(configSet, MediationProperty.transfer_directory);
        directory = path == null ? null : new File(path);
        return directory != null && directory.isDirectory();
    }

    public void transfer(File file) throws IOException {
        // The copy keeps the file's name and overwrites a same-named file. If no directory was
        // set, the null parent makes the target the bare name, relative to the working directory.
        Files.copy(file.toPath(), new File(directory, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
