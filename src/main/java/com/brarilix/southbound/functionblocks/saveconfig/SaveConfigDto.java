/*
 * Carries whether the device has unsaved configuration changes; null means the state read was
 * absent or unrecognised.
 */
package com.brarilix.southbound.functionblocks.saveconfig;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SaveConfigDto implements BaseDto {
  private Boolean unsavedChanges;
}
